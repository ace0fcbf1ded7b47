/*
 * Checks the text typed into the password dialog against the app lock password stored in settings.
 * A match dismisses the password dialog. An empty field shows a toast asking for input, and a
 * wrong non-empty entry clears the field and shows an "incorrect" toast. In both failing cases the
 * dialog stays open.
 */
package app.server.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import app.settings.SettingsPrefs;

import rs.device.configurator.R;
import rs.device.configurator.ui.MainActivity;

public final class PasswordConfirmListener implements View.OnClickListener {
    public final EditText passwordInput;
    public final MainActivity activity;

    public PasswordConfirmListener(EditText editText, MainActivity mainActivity) {
        this.passwordInput = editText;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        EditText editText = this.passwordInput;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // The comparison is exact string equality, so case and whitespace count. The field's text
        // is never null, so a null stored password can never match.
        if (Intrinsics.areEqual(editText.getText().toString(), SettingsPrefs.Companion.getLockAppPass(mainActivity))) {
            Dialog dialog = mainActivity.passwordDialog;
            if (dialog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("passwordDialog");
            }
            dialog.dismiss();
        } else {
            CharSequence text = editText.getText();
            Intrinsics.checkNotNullExpressionValue(text, "etValue.text");
            // An empty entry gets here only when the stored password is not empty, because an
            // empty stored password would have matched above.
            if (text.length() == 0) {
                Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.passwords_empty), Toast.LENGTH_SHORT).show();
            } else {
                editText.getText().clear();
                Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.password_incorrect), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
