// Stand-in for the device maker's SDK callback android.device.InitListener (host SDK, not in the
// Android SDK jar): the SDK's manager clients report the state of their service binding to it.
package android.device;

public interface InitListener {

    enum STATUS { SUCCESS }

    void onState(STATUS status);
}
