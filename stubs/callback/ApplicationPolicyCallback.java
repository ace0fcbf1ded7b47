// Stand-in for the device maker's application listener callback of the "MeSdkService" system service
// (what ApplicationPolicy.registerApplicationCallback takes). The service stand-in only keeps it.
package callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ApplicationPolicyCallback extends IInterface {
    class Proxy extends Binder implements ApplicationPolicyCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
