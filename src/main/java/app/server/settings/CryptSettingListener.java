package app.server.settings;

import android.content.Context;
import android.view.View;

import app.settings.SettingsPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Settings encryption on or off: the export is encrypted with the stored key while it is on. */
public final class CryptSettingListener extends Lambda implements Function1 {
    public final View view;
    public final SettingsFragment settingsFragment;

    @Override
    public final Object invoke(Object value) {
        boolean checked = (Boolean) value;
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        SettingsPrefs.prefs.putPreference("lock_app_setting_pass", checked, context);
        return Unit.INSTANCE;
    }

    public CryptSettingListener(View view, SettingsFragment settingsFragment) {
        super(1);
        this.view = view;
        this.settingsFragment = settingsFragment;
    }
}
