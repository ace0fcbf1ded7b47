// Stand-in for the device maker's SDK callback base class that a client extends to hear the package
// events of the "MeSdkService" system service; the default handlers do nothing.
package app.callback;

public interface ApplicationPolicyCallback extends callback.DeviceControlCallback, callback.ApplicationPolicyCallback {
    class Stub extends callback.DeviceControlCallback.Stub implements ApplicationPolicyCallback {
        @Override public void onAppInstallEnd(int reqId, int errCode) {}
        @Override public void onAppUninstallEnd(int reqId, int errCode) {}
        @Override public void onAppStart(int reqId, int errCode) {}
        @Override public void onAppStop(int reqId, int errCode) {}
    }
}
