/*
 * Each time the dialog it is attached to is dismissed, by any button or by back, this turns the
 * scanner setting off in the stored preferences for the main activity.
 */
package app.server.settings;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import app.settings.SettingsPrefs;

import rs.device.configurator.ui.MainActivity;

public final class PasswordDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public PasswordDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        SettingsPrefs.Companion.setScannerEnabled(false, this.activity);
    }
}
