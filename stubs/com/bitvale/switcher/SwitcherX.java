// Stand-in for the switch widget com.bitvale.switcher.SwitcherX (a third-party view no registry
// here serves): a plain view holding a checked state that a click toggles, drawn as one solid
// colour per state, with the members the app calls.
package com.bitvale.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SwitcherX extends View {
    private boolean checked;
    private Function1<? super Boolean, Unit> listener;

    public SwitcherX(Context context) {
        this(context, null);
    }

    public SwitcherX(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        showState();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /** Sets the state; the change listener hears of it when the state changes. */
    public void setChecked(boolean checked, boolean withAnimation) {
        // The withAnimation flag is ignored in this stub and the new state shows at once, unlike
        // the library's SwitcherX, which animates the switch when the flag is true.
        if (this.checked == checked) return;
        this.checked = checked;
        showState();
        if (listener != null) listener.invoke(checked);
    }

    public void setOnCheckedChangeListener(Function1<? super Boolean, Unit> listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        showState();
    }

    private void showState() {
        // green when on, grey when off; faded while disabled
        setBackgroundColor(checked ? 0xFF2E7D32 : 0xFF9E9E9E);
        setAlpha(isEnabled() ? 1f : 0.4f);
    }
}
