/*
 * Applies one status update to the backup client screen's views, then pauses for half a second
 * before returning. A series of updates run one after another on the same thread therefore each
 * stays visible for at least that long.
 */
package app.ui.actions;

import android.view.View;

public final class UiUpdateRunnable implements Runnable {

    public final String detail;
    public final String message;
    public final BackupClientFragment owner;
    /**
     * As with detail, null leaves the progress bar's visibility unchanged; true shows it, and
     * false removes it from layout with GONE. secondaryVisible does the same for the finish
     * button.
     */
    public final Boolean primaryVisible;
    public final Boolean secondaryVisible;


    public UiUpdateRunnable(BackupClientFragment backupClientFragment, String message, String detail, Boolean primaryVisible, Boolean secondaryVisible) {
        this.owner = backupClientFragment;
        this.message = message;
        this.detail = detail;
        this.primaryVisible = primaryVisible;
        this.secondaryVisible = secondaryVisible;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        owner.binding.stateHeader.setText(message);
        if (detail != null) {
            owner.binding.descHeader.setText(detail);
        }
        if (primaryVisible != null) {
            owner.binding.progressBar.setVisibility(primaryVisible.booleanValue() ? View.VISIBLE : View.GONE);
        }
        if (secondaryVisible != null) {
            owner.binding.finishBtn.setVisibility(secondaryVisible.booleanValue() ? View.VISIBLE : View.GONE);
        }
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked, since run cannot declare InterruptedException.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
