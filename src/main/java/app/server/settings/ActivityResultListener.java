/*
 * Receives the result of a barcode scan started from the main activity. When the scan produced
 * text, it passes that text, together with the activity, to the application dispatcher's settings
 * import.
 */
package app.server.settings;

import androidx.activity.result.ActivityResultCallback;

import app.device2.DeviceApplication;

import com.journeyapps.barcodescanner.ScanIntentResult;

import kotlin.jvm.internal.Intrinsics;

import rs.device.configurator.ui.MainActivity;

public final class ActivityResultListener implements ActivityResultCallback<ScanIntentResult> {
    public final MainActivity activity;

    public ActivityResultListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(ScanIntentResult result) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        String contents = result.getContents();
        // A cancelled scan gives null contents. In that case nothing is imported and the activity
        // is left as it was.
        if (contents != null) {
            DeviceApplication.Companion.getDispatcher().importSettings(contents, mainActivity, null, false);
        }
    }
}
