/*
 * Validates and saves one setting from the settings fragment's dialog, acting as the handler of
 * its positive button. It first checks the first field's length against optional bounds. It then
 * takes one of three save paths: a single field saved as typed, two matching non-empty fields, or
 * one non-empty field whose value may come from a number picker. A save writes the value under the
 * preference key, copies it into the optional summary view and dismisses the owner's dialog. Every
 * other outcome shows a toast and keeps the dialog open.
 */
package app.server.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

import app.settings.SettingsPrefs;

import rs.device.configurator.R;

public final class SetupConfirmListener implements View.OnClickListener {
   public final EditText confirmInput;
   /**
    * When true, the value must be typed twice, in valueInput and confirmInput, and the two must
    * match before anything is saved.
    */
   public final boolean isConfirming;
   public final boolean singleField;
   public final String keyPref;
   /**
    * Only whether this is null or empty is read. A non-empty array makes the picker's value the
    * one that is saved and shown.
    */
   public final Integer[] options;
   public final NumberPicker picker;
   public final SettingsFragment owner;
   /**
    * The length check applies only when both bounds are non-null. If either bound is null, any
    * length passes.
    */
   public final Integer maxLength;
   public final Integer minLength;
   /**
    * This is optional; when it is present, it is updated to show the value just saved.
    */
   public final TextView summary;
   public final View view;
   public final EditText valueInput;

   public SetupConfirmListener(Integer minLength, Integer maxLength, EditText valueInput, SettingsFragment owner, boolean singleField, String keyPref, View view, TextView summary, boolean isConfirming, EditText confirmInput, Integer[] options, NumberPicker picker) {
      this.minLength = minLength;
      this.maxLength = maxLength;
      this.valueInput = valueInput;
      this.owner = owner;
      this.singleField = singleField;
      this.keyPref = keyPref;
      this.view = view;
      this.summary = summary;
      this.isConfirming = isConfirming;
      this.confirmInput = confirmInput;
      this.options = options;
      this.picker = picker;
   }

   @Override
   public final void onClick(View v) {
      Intrinsics.checkNotNullParameter(this.owner, "this$0");
      Intrinsics.checkNotNullParameter(this.keyPref, "$keyPref");
      Intrinsics.checkNotNullParameter(this.view, "$view");
      Context context;
      String message;
      // Both bounds are inclusive. For example, with min 4 and max 8, "abc" (length 3) fails and
      // jumps to the size toast, while "abcd" and "abcdefgh" pass.
      if (this.minLength == null || this.maxLength == null
            || this.valueInput.getText().length() >= this.minLength.intValue()
            && this.valueInput.getText().length() <= this.maxLength.intValue()) {
         Dialog dialog;
         // A single field is saved without a confirmation or emptiness check, so an empty value
         // passes when no bounds are set.
         if (this.singleField) {
            String value = this.valueInput.getText().toString();
            Context viewContext = this.view.getContext();
            Intrinsics.checkNotNullExpressionValue(viewContext, "view.context");
            SettingsPrefs.prefs.putPreference(this.keyPref, value, viewContext);
            if (this.summary != null) {
               this.summary.setText(this.valueInput.getText().toString());
            }
            // The owner's dialog must be set by the time the button is pressed; otherwise this
            // throws before dismissing.
            dialog = this.owner.dialog;
            if (dialog == null) {
               Intrinsics.throwUninitializedPropertyAccessException("dialog");
            }
            dialog.dismiss();
            return;
         }
         // Because both texts are equal here, a non-empty first field means the confirmation is
         // non-empty too. A mismatch, or two empty fields, falls through to the error toasts
         // below.
         if (this.isConfirming && Intrinsics.areEqual(this.valueInput.getText().toString(), this.confirmInput.getText().toString())) {
            CharSequence text = this.valueInput.getText();
            Intrinsics.checkNotNullExpressionValue(text, "etValue.text");
            if (text.length() > 0) {
               CharSequence confirmText = this.confirmInput.getText();
               Intrinsics.checkNotNullExpressionValue(confirmText, "etValue2.text");
               if (confirmText.length() > 0) {
                  String value = this.valueInput.getText().toString();
                  Context viewContext = this.view.getContext();
                  Intrinsics.checkNotNullExpressionValue(viewContext, "view.context");
                  SettingsPrefs.prefs.putPreference(this.keyPref, value, viewContext);
                  if (this.summary != null) {
                     this.summary.setText(this.valueInput.getText().toString());
                  }
                  dialog = this.owner.dialog;
                  if (dialog == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("dialog");
                  }
                  dialog.dismiss();
                  return;
               }
            }
         }
         // Without confirmation only the first field must be non-empty; it or the picker supplies
         // the value, and the second field is not read.
         if (!this.isConfirming) {
            CharSequence text = this.valueInput.getText();
            Intrinsics.checkNotNullExpressionValue(text, "etValue.text");
            if (text.length() > 0) {
               // With options present the picker holds the value, otherwise the text field does
               boolean hasOptions = this.options != null && this.options.length != 0;
               // For example, with options {1, 2, 3} and the picker on 2, "2" is saved and shown.
               // The text field must still be non-empty to reach this line.
               String value = hasOptions ? String.valueOf(this.picker.getValue()) : this.valueInput.getText().toString();
               Context viewContext = this.view.getContext();
               Intrinsics.checkNotNullExpressionValue(viewContext, "view.context");
               SettingsPrefs.prefs.putPreference(this.keyPref, value, viewContext);
               if (this.summary != null) {
                  this.summary.setText(hasOptions ? String.valueOf(this.picker.getValue()) : this.valueInput.getText().toString());
               }
               dialog = this.owner.dialog;
               if (dialog == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("dialog");
               }
               dialog.dismiss();
               return;
            }
         }
         // Only failed entries reach this point.
         CharSequence text = this.valueInput.getText();
         Intrinsics.checkNotNullExpressionValue(text, "etValue.text");
         boolean bothFilled = false;
         // The confirmation field is read here only on the confirming path, because a
         // non-confirming entry with text has already returned above.
         if (text.length() != 0) {
            CharSequence confirmText = this.confirmInput.getText();
            Intrinsics.checkNotNullExpressionValue(confirmText, "etValue2.text");
            bothFilled = confirmText.length() != 0;
         }
         Resources resources;
         int messageId;
         // Both fields filled means the two differ, as in "abc" against "abd". The confirmation is
         // cleared and focus moves back to the first field so the user can retype.
         if (bothFilled) {
            this.confirmInput.getText().clear();
            this.valueInput.requestFocus();
            context = this.owner.getContext();
            resources = this.owner.getResources();
            messageId = R.string.passwords_not_match;
         } else {
            // This branch covers an empty first field, or a confirming entry whose confirmation is
            // empty. Both cases show the same empty-password message.
            this.valueInput.requestFocus();
            context = this.owner.getContext();
            resources = this.owner.getResources();
            messageId = R.string.passwords_empty;
         }
         message = resources.getString(messageId);
      } else {
         context = this.owner.getContext();
         // Only the maximum length is formatted into the message, so with bounds 4 to 8 the toast
         // names 8 even when the entry was too short.
         String format = this.owner.getResources().getString(R.string.line_size_is_not_correct);
         Intrinsics.checkNotNullExpressionValue(format, "resources.getString(R.st\u2026line_size_is_not_correct)");
         message = String.format(format, Arrays.copyOf(new Object[]{this.maxLength}, 1));
         Intrinsics.checkNotNullExpressionValue(message, "format(format, *args)");
      }
      // Every path that does not save ends here with a short toast, and the dialog stays open.
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
   }
}
