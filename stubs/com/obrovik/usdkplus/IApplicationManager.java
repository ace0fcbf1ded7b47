// Stand-in for the device maker's service interface com.obrovik.usdkplus.IApplicationManager (host
// SDK): android.device.DeviceManagerEx only looks it up and calls none of its members.
package com.obrovik.usdkplus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IApplicationManager extends IInterface {

    /** The host's service object; the app reaches it only in its own process. */
    class Stub extends Binder implements IApplicationManager {
        private static final String DESCRIPTOR = "com.obrovik.usdkplus.IApplicationManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IApplicationManager asInterface(IBinder binder) {
            return binder == null ? null : (IApplicationManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
