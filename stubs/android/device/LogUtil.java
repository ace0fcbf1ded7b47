// Stand-in for the device maker's SDK class android.device.LogUtil (its log helper); writes to logcat.
package android.device;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "DeviceSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
