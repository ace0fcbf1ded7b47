package app.server.settings;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.settings.SettingsPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LockAppListener extends Lambda implements Function1 {
    public final View view;
    public final SettingsFragment settingsFragment;

    @Override
    public final Object invoke(Object value) {
        boolean checked = (Boolean) value;
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        SettingsPrefs.prefs.putPreference("lock_app", checked, context);
        settingsFragment.lockAppBlock.setVisibility(checked ? View.VISIBLE : View.GONE);
        // Scrolls the revealed password row into sight.
        ScrollView scroll = settingsFragment.mainScroll;
        TextView passwordView = settingsFragment.appPasswordView;
        scroll.requestChildFocus(passwordView, passwordView);
        return Unit.INSTANCE;
    }

    public LockAppListener(View view, SettingsFragment settingsFragment) {
        super(1);
        this.view = view;
        this.settingsFragment = settingsFragment;
    }
}
