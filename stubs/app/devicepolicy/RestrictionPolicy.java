// Stand-in for the device maker's restriction policy interface of the "MeSdkService" system service
// (app binder): named settings and the lists of restricted/allowed packages. Only the in-process
// service (com.quariza.sdk.MeSdkService) is served: no remote proxy.
package app.devicepolicy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface RestrictionPolicy extends IInterface {
    void setRestriction(String name, String value) throws RemoteException;
    String getPolicyValue(String name) throws RemoteException;
    List<String> getRestrictedPackages() throws RemoteException;
    boolean removeRestrictedPackages(List<String> packages) throws RemoteException;
    List<String> getAllowedPackages() throws RemoteException;
    boolean addRestrictedPackages(List<String> packages) throws RemoteException;

    class RestrictionStub {
        public static RestrictionPolicy asInterface(IBinder obj) {
            IInterface iin = obj.queryLocalInterface("com.quariza.sdk.IRestrictionPolicy");
            return iin instanceof RestrictionPolicy ? (RestrictionPolicy) iin : null;
        }
    }
}
