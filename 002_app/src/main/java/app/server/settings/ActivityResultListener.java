package app.server.settings;

import androidx.activity.result.ActivityResultCallback;

import app.device2.DeviceApplication;

import barcode.ScanResult;

import kotlin.jvm.internal.Intrinsics;

import rs.device.configurator.ui.main.MainActivity;

public final class ActivityResultListener implements com.google.android.material.tabs.c.b_2, ActivityResultCallback {
    public final MainActivity activity;

    public ActivityResultListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        MainActivity mainActivity = this.activity;
        // Any result type other than ScanResult throws ClassCastException here.
        ScanResult result = (ScanResult) obj;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        String contents = result.contents;
        // A result without contents is ignored; only a non-null code is passed on, with null and
        // false as the last two arguments.
        if (contents != null) {
            DeviceApplication.instance.handleScannedCode(contents, mainActivity, null, false);
        }
    }
}
