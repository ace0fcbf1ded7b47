/*
 * Dialog button listener that ignores the click; it holds no state, so the single shared INSTANCE
 * can be passed wherever a listener is required.
 */
package app.ui.actions;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();


    @Override  // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Intentionally does nothing.
    }
}
