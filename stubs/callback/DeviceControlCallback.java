// Stand-in for the device maker's package event callback of the "MeSdkService" system service: the
// service calls it when an install, removal, start or stop of the registered package ends.
package callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface DeviceControlCallback extends IInterface {
    void onAppInstallEnd(int reqId, int errCode);
    void onAppUninstallEnd(int reqId, int errCode);
    void onAppStart(int reqId, int errCode);
    void onAppStop(int reqId, int errCode);

    abstract class Stub extends Binder implements DeviceControlCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
