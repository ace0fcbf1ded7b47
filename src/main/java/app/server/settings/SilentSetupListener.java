/*
 * Saves the silent_setup preference whenever its switch changes. invoke unboxes the new checked
 * state, writes it through SettingsPrefs with the captured view's context, and returns Unit
 * because the handler is a one-argument Kotlin function.
 */
package app.server.settings;

import android.content.Context;
import android.view.View;

import app.settings.SettingsPrefs;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SilentSetupListener extends Lambda implements Function1 {
    public final View view;

    @Override
    public final Object invoke(Object value) {
        boolean checked = (Boolean) value;
        SettingsPrefs.PrefsAccessor prefs = SettingsPrefs.prefs;
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        prefs.putPreference("silent_setup", checked, context);
        return Unit.INSTANCE;
    }

    public SilentSetupListener(View view) {
        super(1);
        this.view = view;
    }
}
