/*
 * Handles a dialog button press for the main activity, choosing the behaviour from an action code
 * fixed at construction. Code 0 closes the barcode setup dialog. Every other code closes the
 * password dialog and then calls finishAffinity, which finishes this activity and every activity
 * below it in the task that shares its affinity.
 */
package app.server.settings;

import android.app.Dialog;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import rs.device.configurator.ui.MainActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    // 0 closes the barcode setup dialog; any other value closes the password dialog and the app
    public final int action;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Dialog dialog;
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                dialog = mainActivity.barcodeSetupDialog;
                // The dialog field is filled in by the activity. If it is still null, this call
                // throws instead of dismissing.
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("barcodeSetupDialog");
                }
                dialog.dismiss();
                return;
            default:
                mainActivity = this.activity;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                dialog = mainActivity.passwordDialog;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("passwordDialog");
                }
                dialog.dismiss();
                // This runs only after the password dialog is dismissed, so pressing this button
                // leaves the app's activities closed rather than showing them.
                mainActivity.finishAffinity();
                return;
        }
    }

    public DismissDialogListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }
}
