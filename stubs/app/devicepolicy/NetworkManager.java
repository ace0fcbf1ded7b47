// Stand-in for the device maker's network policy interface of the "MeSdkService" system service
// (admin binder). Only the in-process service (com.quariza.sdk.MeSdkService) is served: no remote proxy.
package app.devicepolicy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface NetworkManager extends IInterface {
    int getRoamingThreshold() throws RemoteException;
    int getRoamingThresholdDiff() throws RemoteException;
    int getRoamingTimeout() throws RemoteException;
    void setRoamingConfig(int threshold, int thresholdDiff, int timeout) throws RemoteException;
    String getWifiChannel(int type) throws RemoteException;
    void setWifiChannel(int type, String channels) throws RemoteException;
    String getWifiCountryCode() throws RemoteException;
    void setWifiCountryCode(String country) throws RemoteException;
    int getWifiBand() throws RemoteException;
    void setWifiBand(int band) throws RemoteException;
    void setMobileDataEnabled(boolean enabled) throws RemoteException;
    boolean isWifiEnabled() throws RemoteException;
    boolean isHotspotEnabled() throws RemoteException;
    void setHotspotEnabled(boolean enabled) throws RemoteException;

    class NetworkStub {
        public static NetworkManager asInterface(IBinder obj) {
            IInterface iin = obj.queryLocalInterface("com.quariza.sdk.INetworkManager");
            return iin instanceof NetworkManager ? (NetworkManager) iin : null;
        }
    }
}
