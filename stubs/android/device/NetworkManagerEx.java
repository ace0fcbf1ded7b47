// Stand-in for the device maker's SDK client android.device.NetworkManagerEx (host SDK): the
// Wi-Fi driver's ini settings and country code, kept in memory so a value that is set reads back.
package android.device;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NetworkManagerEx {

    /**
     * Kept per instance, so another NetworkManagerEx never sees these values, unlike the host's
     * shared service.
     */
    private final Map<String, String> ini = new HashMap<>();

    private String wifiCountryCode;

    public NetworkManagerEx(Context context) {
    }

    /** The host's service is always there, so the binding succeeds at once. */
    public void bindService(InitListener listener) {
        listener.onState(InitListener.STATUS.SUCCESS);
    }

    public void putIni(String key, String value) {
        ini.put(key, value);
    }

    public String getIni(String key) {
        return ini.get(key);
    }

    public String getWifiCountryCode() {
        return wifiCountryCode;
    }

    public void setWifiCountryCode(String countryCode) {
        wifiCountryCode = countryCode;
    }
}
