// Stand-in for the device maker's SDK class android.device.KeyMapManager (hardware key remapping);
// keeps the interception state in memory.
package android.device;

import android.content.Context;

public class KeyMapManager {
    private static boolean interception;

    public KeyMapManager(Context context) {
    }

    public void disableInterception(boolean enable) {
        interception = enable;
    }

    public boolean isInterception() {
        return interception;
    }
}
