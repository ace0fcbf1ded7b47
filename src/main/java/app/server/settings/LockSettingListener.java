/*
 * Handles the settings-lock switch. It saves the lock_setting preference, shows or hides the
 * fragment's lock-settings block, and scrolls the fragment's scroll view to its password row. It
 * reads three view fields of the SettingsFragment it was built with, so it works only after that
 * fragment's onViewCreated has bound them.
 */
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

public final class LockSettingListener extends Lambda implements Function1 {
    public final View view;
    public final SettingsFragment settingsFragment;

    @Override
    public final Object invoke(Object value) {
        boolean checked = (Boolean) value;
        SettingsPrefs.PrefsAccessor prefs = SettingsPrefs.prefs;
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        // The preference is written before any fragment field is checked, so it is saved even if a
        // later unbound field throws.
        prefs.putPreference("lock_setting", checked, context);
        View block = settingsFragment.lockSettingsBlock;
        if (block != null) {
            block.setVisibility(checked ? View.VISIBLE : View.GONE);
            ScrollView scroll = settingsFragment.mainScroll;
            if (scroll != null) {
                TextView passwordView = settingsFragment.settingsLockPasswordView;
                if (passwordView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("settingsLockPasswordView");
                    throw null;
                }
                // This runs whether the switch turned on or off. Passing the password view as both
                // child and focused view makes the scroll view bring that row into view.
                scroll.requestChildFocus(passwordView, passwordView);
                return Unit.INSTANCE;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mainScroll");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("lockSettingsBlock");
            throw null;
        }
    }

    public LockSettingListener(View view, SettingsFragment settingsFragment) {
        super(1);
        this.view = view;
        this.settingsFragment = settingsFragment;
    }
}
