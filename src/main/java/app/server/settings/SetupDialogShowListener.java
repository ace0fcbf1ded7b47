/*
 * When the settings fragment's dialog is shown, installs a SetupConfirmListener on its positive
 * button, passing on every value captured at construction. Clicking that button then runs
 * validation instead of closing the dialog straight away. Options are always null here, so the
 * confirm handler never takes the picker path for dialogs set up this way.
 */
package app.server.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class SetupDialogShowListener implements DialogInterface.OnShowListener {
   public final EditText confirmInput;
   public final boolean isConfirming;
   public final boolean singleField;
   public final String keyPref;
   public final Integer[] options;
   public final NumberPicker picker;
   public final SettingsFragment owner;
   public final Integer maxLength;
   public final Integer minLength;
   public final TextView summary;
   public final View view;
   public final EditText valueInput;

   public SetupDialogShowListener(SettingsFragment owner, Integer minLength, Integer maxLength, EditText valueInput, boolean singleField, String keyPref, View view, TextView summary, boolean isConfirming, EditText confirmInput, NumberPicker picker) {
      this.owner = owner;
      this.minLength = minLength;
      this.maxLength = maxLength;
      this.valueInput = valueInput;
      this.singleField = singleField;
      this.keyPref = keyPref;
      this.view = view;
      this.summary = summary;
      this.isConfirming = isConfirming;
      this.confirmInput = confirmInput;
      // The constructor takes no options, so the value saved through this listener always comes
      // from the text field, never from the picker.
      this.options = null;
      this.picker = picker;
   }

   @Override
   public final void onShow(DialogInterface dialogInterface) {
      // Each check throws if the captured owner, key or view is null, before the dialog is
      // touched.
      Intrinsics.checkNotNullParameter(this.owner, "this$0");
      Intrinsics.checkNotNullParameter(this.keyPref, "$keyPref");
      Intrinsics.checkNotNullParameter(this.view, "$view");
      AlertDialog dialog = this.owner.dialog;
      if (dialog == null) {
         Intrinsics.throwUninitializedPropertyAccessException("dialog");
      }
      // The button is looked up only here, once the dialog is shown, because an AlertDialog has no
      // buttons before that. A fresh handler is built on each show from the same captured values.
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SetupConfirmListener(
      		this.minLength, this.maxLength, this.valueInput, this.owner, this.singleField,
      		this.keyPref, this.view, this.summary, this.isConfirming, this.confirmInput,
      		this.options, this.picker));
   }
}
