package app.server.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

import rs.device.configurator.ui.MainActivity;

public final class PasswordDialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final EditText passwordInput;

    public PasswordDialogShowListener(MainActivity mainActivity, EditText editText) {
        this.activity = mainActivity;
        this.passwordInput = editText;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        AlertDialog alertDialog = this.activity.passwordDialog;
        if (alertDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("passwordDialog");
        }
        // Set on show because the positive button does not exist before then; replacing its
        // handler keeps a wrong password from closing the dialog.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PasswordConfirmListener(this.passwordInput, this.activity));
    }
}
