/*
 * Handles clicks on the backup client screen. Mode 0 closes the owner's activity together with
 * every activity below it in the same task through finishAffinity. Any other mode starts a barcode
 * scan through the owner's scanLauncher.
 */
package app.ui.actions;

import android.app.Activity;
import android.view.View;

import rs.device.configurator.R;
import rs.device.configurator.ui.CaptureBarcodeActivity;

import com.journeyapps.barcodescanner.ScanOptions;

public final class ModeClickListener implements View.OnClickListener {

    public final int mode;
    public final BackupClientFragment owner;


    public ModeClickListener(BackupClientFragment backupClientFragment, int mode) {
        this.mode = mode;
        this.owner = backupClientFragment;
    }

    @Override  // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                Activity activity = owner.getActivity();
                if (activity != null) {
                    activity.finishAffinity();
                }
                return;
            }
            default: {
                ScanOptions options = new ScanOptions();
                // The prompt comes from a string resource and is attached only when non-null. The
                // scan screen opens with beeping off and orientation locked, using
                // CaptureBarcodeActivity as the capture screen.
                String prompt = owner.getString(R.string.camera_setting_flash_light_on);
                if (prompt != null) {
                    options.addExtra("PROMPT_MESSAGE", prompt);
                }
                options.addExtra("BEEP_ENABLED", Boolean.FALSE);
                options.addExtra("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);
                options.setCaptureActivity(CaptureBarcodeActivity.class);
                owner.scanLauncher.launch(options);
                return;
            }
        }
    }
}
