// Stand-in for the device maker's key remap interface of the "MeSdkService" system service (user
// binder). The service is in-process here (com.quariza.sdk.MeSdkService), so KeyRemapClient takes the
// local object; the Proxy it would build for a remote service has no remote end and refuses every call.
package app.devicepolicy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface KeyRemapManager extends IInterface {
    void addKeyMapping(KeyEntry entry) throws RemoteException;
    List<KeyEntry> getKeyMappings() throws RemoteException;
    boolean isRemapEnabled() throws RemoteException;
    void setRemapEnabled(boolean enabled) throws RemoteException;
    void setKeyRemapMode(int keyCode) throws RemoteException;
    void setKeyRemapFlags(int keyCode) throws RemoteException;
    void resetKeyMappings(int keyCode) throws RemoteException;
    void removeKeyMapping(int keyCode) throws RemoteException;

    class KeyRemapStub {
        public static final class Proxy implements KeyRemapManager {
            private final IBinder remote;
            public Proxy(IBinder remote) { this.remote = remote; }
            @Override public IBinder asBinder() { return remote; }
            private RemoteException noRemote() { return new RemoteException("no remote MeSdkService"); }
            @Override public void addKeyMapping(KeyEntry entry) throws RemoteException { throw noRemote(); }
            @Override public List<KeyEntry> getKeyMappings() throws RemoteException { throw noRemote(); }
            @Override public boolean isRemapEnabled() throws RemoteException { throw noRemote(); }
            @Override public void setRemapEnabled(boolean enabled) throws RemoteException { throw noRemote(); }
            @Override public void setKeyRemapMode(int keyCode) throws RemoteException { throw noRemote(); }
            @Override public void setKeyRemapFlags(int keyCode) throws RemoteException { throw noRemote(); }
            @Override public void resetKeyMappings(int keyCode) throws RemoteException { throw noRemote(); }
            @Override public void removeKeyMapping(int keyCode) throws RemoteException { throw noRemote(); }
        }
    }
}
