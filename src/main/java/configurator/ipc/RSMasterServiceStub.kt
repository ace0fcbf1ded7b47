/*
 * Receives Binder calls for a device-configuration service and turns each one into a local call.
 * onTransact picks a branch by transaction code, checks the interface token, and reads the
 * arguments from the data parcel in a fixed order. It then calls either one of this class's
 * abstract methods or the shared controller returned by DeviceApplication.controller(). Each reply
 * starts with the no-exception header and then holds exactly one value: the method's result, a
 * boolean written as 1 or 0, or 0 for calls that give nothing back. The init block registers the
 * object under DESCRIPTOR, and the companion holds the codes a client proxy must send.
 */
package configurator.ipc

import android.app.UiModeManager
import android.nfc.NfcAdapter
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import app.device2.DeviceApplication

/**
 * Subclasses supply only the abstract operations. Dispatch, the token check and the reply layout
 * live in final members here, so a subclass cannot change the wire format that clients depend on.
 */
abstract class RSMasterServiceStub : Binder(), IInterface {

    /**
     * Handles one incoming call and returns true once a handled code has written its reply. Remote
     * calls reach this method on Binder threads, so two clients can run branches at the same time
     * against the same controller. Every handled branch dereferences reply with !!, so it needs a
     * two-way call that supplies a reply parcel; a call arriving with a null reply ends in
     * NullPointerException before anything is written.
     */
    @Throws(RemoteException::class)
    final override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Each branch follows the same order: token check, argument reads, the call, the header,
        // then one value. If the call throws, control leaves before writeNoException, and Binder's
        // own dispatch reports the exception to the caller instead of a result.
        when (code) {
        // Interface token
            IBinder.INTERFACE_TRANSACTION -> {
                // The standard interface query carries no token to check, so DESCRIPTOR is written
                // alone, without the no-exception header that every other branch writes first.
                reply!!.writeString(DESCRIPTOR)
                return true
            }
        // setBluetoothEnabled
            TRANSACTION_setBluetoothEnabled -> {
                // Reads the interface token that the client wrote at the front of the parcel and
                // throws SecurityException when it differs from DESCRIPTOR. It has to run before
                // any argument read, because the arguments sit after the token.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setBluetoothEnabled(mEnabled)
                //Write reply
                reply!!.writeNoException()
                // setBluetoothEnabled returns an Int, but this branch does not pass it on: the
                // client always reads 0 after the header, whatever happened.
                reply.writeInt(0)
                return true
            }
        // setSleepMode
            TRANSACTION_setSleepMode -> {
                // Booleans travel as a 32-bit int, and any nonzero value means true. A client that
                // sends 2 and one that sends 1 both reach setSleepMode(true). An int missing from
                // the parcel reads as 0 and gives false.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                val mResult: Int = setSleepMode(mEnabled)
                //Write reply
                reply!!.writeNoException()
                // Unlike the void-style setters, this branch forwards the Int that setSleepMode
                // returns, unchanged, so the client reads the header and then the method's own
                // code.
                reply.writeInt(mResult)
                return true
            }
        // grantPermissions
            TRANSACTION_grantPermissions -> {
                // The package list is read with createStringArrayList. A written length of -1
                // marks a null list, and in that case the controller receives null rather than an
                // empty list.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackages = data.createStringArrayList()
                //Inner method
                val mResult: Int = DeviceApplication.controller().grantPermissions(mPackages)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // revokePermissions
            TRANSACTION_revokePermissions -> {
                // Reads the type name first and the package list second; a client must write them
                // in that order. A null type name is replaced by the empty string, so
                // revokePermissions always gets a non-null String.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mTypeName = data.readString() ?: ""
                val mPackages = data.createStringArrayList()
                //Inner method
                val mResult = DeviceApplication.controller().revokePermissions(mTypeName, mPackages)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setPackageWhitelist
            TRANSACTION_setPackageWhitelist -> {
                // The list is read first and the flag second. The abstract method calls that flag
                // remove, so a nonzero int reaches setPackageWhitelist with remove set to true.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackages = data.createStringArrayList()
                val mEnabled = data.readInt() != 0
                //Inner method
                val mResult: Int = setPackageWhitelist(mPackages, mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // deleteApplications
            TRANSACTION_deleteApplications -> {
                // The explicit nullable type shows that a null list, written with length -1, goes
                // through to deleteApplications as null. The stub does not check it or replace it
                // with an empty list.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackages: ArrayList<String>? = data.createStringArrayList()
                //Inner method
                val mResult: Int = DeviceApplication.controller().deleteApplications(mPackages)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // removeBonds
            TRANSACTION_removeBonds -> {
                // Every string in the list is passed to removeBonds as an address. The stub does
                // not parse or validate the entries. An empty list reaches the controller as an
                // empty list, and a null list as null.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mAddresses = data.createStringArrayList()
                //Inner method
                val mResult: Int = DeviceApplication.controller().removeBonds(mAddresses)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // pairDevice
            TRANSACTION_pairDevice -> {
                // Reads the address and then the PIN as two nullable strings, and passes both as
                // read. Either one may be null if the client wrote a null string.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mAddress = data.readString()
                val mPin = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().pairDevice(mAddress, mPin)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setScreenBrightness
            TRANSACTION_setScreenBrightness -> {
                // The brightness int is passed through unchanged. No range is enforced here, so
                // any clamping of the value is up to the controller.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mValue: Int = data.readInt()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setScreenBrightness(mValue)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setScreenSleep
            TRANSACTION_setScreenSleep -> {
                // This is the only setter whose argument is a float. The client must write it with
                // writeFloat: a value written with writeInt would be read back here as the float
                // with the same bits, not the same number.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mValue = data.readFloat()//Inner method
                val mResult: Int = DeviceApplication.controller().setScreenSleep(mValue)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setAutoTimeConfig
            TRANSACTION_setAutoTimeConfig -> {
                // A Parcelable argument is preceded by a presence int. A 0 means null and nothing
                // more is read for it; any other value makes AppConfig.CREATOR read the object's
                // fields from the same parcel position.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mAppConfig: AppConfig? = if (0 != data.readInt()) AppConfig.CREATOR.createFromParcel(data) else null
                //Inner method
                val mResult: Int = setAutoTimeConfig(mAppConfig)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // set24HourFormat
            TRANSACTION_set24HourFormat -> {
                // The value stays a raw int rather than being reduced to a boolean, so
                // set24HourFormat sees exactly the number the client wrote.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mValue: Int = data.readInt()
                //Inner method
                val mResult: Int = DeviceApplication.controller().set24HourFormat(mValue)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setVolumeLevel
            TRANSACTION_setVolumeLevel -> {
                // On the wire the stream comes before the level, while the controller call takes
                // the level first. A client must write the stream, then the level. Swapping them
                // on the client side silently exchanges the two values.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mStream: Int = data.readInt()
                val mLevel: Int = data.readInt()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setVolumeLevel(mLevel, mStream)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setRingerMode
            TRANSACTION_setRingerMode -> {
                // No result is taken from setRingerMode, so the client always reads 0 after the
                // header and cannot tell from the reply whether the mode changed.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mValue: Int = data.readInt()
                //Inner method
                DeviceApplication.controller().setRingerMode(mValue)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setLocale
            TRANSACTION_setLocale -> {
                // The locale arrives as a single nullable string and is handed over without
                // parsing. Splitting language from region, if it happens, is left to the
                // controller.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mLocale = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setLocale(mLocale)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setVoiceCallEnabled
            TRANSACTION_setVoiceCallEnabled -> {
                // setVoiceCallEnabled returns an Int, but the branch writes 0, so the reply
                // carries no status from the call.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setVoiceCallEnabled(mEnabled)
                //Write reply
                reply!!.writeNoException()
                // The constant 0 keeps the reply layout the same as for calls with a result, so
                // one client-side reading routine works for every code.
                reply.writeInt(0)
                return true
            }
        // changeLocationProviders
            TRANSACTION_changeLocationProviders -> {
                // Unlike the list-based calls, this reads a String array through
                // createStringArray. That gives null when the written length is -1 and an empty
                // array when it is 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mProviders = data.createStringArray()
                //Inner method
                val mResult: Int = DeviceApplication.controller().changeLocationProviders(mProviders)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setCameraDisabled
            TRANSACTION_setCameraDisabled -> {
                // setCameraDisabled returns Unit, so there is nothing to forward. The decoded
                // boolean is passed as is, and the reply is always 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setCameraDisabled(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // addWifiNetwork
            TRANSACTION_addWifiNetwork -> {
                // Uses the same presence-flag layout as the AppConfig read. When the flag is 0,
                // addWifiNetwork receives null and must handle that itself.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mWifiConfig: WifiConfig? = if (0 != data.readInt()) WifiConfig.CREATOR.createFromParcel(data) else null
                //Inner method
                val mResult: Int = addWifiNetwork(mWifiConfig)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // connectWifi
            TRANSACTION_connectWifi -> {
                // The single string is passed on unchanged, including null. The Int result of
                // connectWifi is what the client reads.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mAppName = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().connectWifi(mAppName)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // disconnectWifi
            TRANSACTION_disconnectWifi -> {
                // No arguments follow the token. The controller is called with nothing, and the
                // client still gets the header plus 0.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                DeviceApplication.controller().disconnectWifi()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // clearWifiNetworks
            TRANSACTION_clearWifiNetworks -> {
                // The list of networks goes to clearWifiNetworks as read: null when the client
                // wrote length -1. The reply is 0 whatever the controller did with it.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mNetworks = data.createStringArrayList()
                //Inner method
                DeviceApplication.controller().clearWifiNetworks(mNetworks)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setHotspotEnabled
            TRANSACTION_setHotspotEnabled -> {
                // setHotspotEnabled returns an Int, but this branch discards it and replies 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled: Boolean = data.readInt() != 0
                //Inner method
                setHotspotEnabled(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setScreenTimeout
            TRANSACTION_setScreenTimeout -> {
                // The decoded flag goes to setScreenTimeout, and its Int result is forwarded as
                // the reply value.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                val mResult: Int = setScreenTimeout(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setNfcEnabled
            TRANSACTION_setNfcEnabled -> {
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setAirplaneModePermitted(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setMicrophoneDisabled
            TRANSACTION_setMicrophoneDisabled -> {
                // setMicrophoneDisabled returns Unit, so the reply is always 0. A nonzero int on
                // the wire reaches it as true.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mDisabled = data.readInt() != 0
                //Inner method
                setMicrophoneDisabled(mDisabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setWifiEnabled
            TRANSACTION_setWifiEnabled -> {
                // setWifiEnabled returns Unit, and the reply is 0. To read the state back, a
                // client uses the isWifiEnabled code, which asks the controller's wifiManager.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setWifiEnabled(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setDataRoamingEnabled
            TRANSACTION_setDataRoamingEnabled -> {
                // setDataRoamingEnabled returns an Int that is not forwarded; the client always
                // reads 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setDataRoamingEnabled(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setDataEnabled
            TRANSACTION_setDataEnabled -> {
                // DataParams uses the same presence-flag layout. This code calls setDataParams,
                // which receives null when the flag is 0, and its Int result becomes the reply.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mParams: DataParams? = if (0 != data.readInt()) DataParams.CREATOR.createFromParcel(data) else null
                //Inner method
                val mResult: Int = setDataParams(mParams)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setDnsBlacklist
            TRANSACTION_setDnsBlacklist -> {
                // The list is read before the flag, as in setPackageWhitelist. A null list reaches
                // setDnsBlacklist as null.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mList = data.createStringArrayList()
                val mEnabled = data.readInt() != 0
                //Inner method
                val mResult: Int = setDnsBlacklist(mList, mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // clearAppCache
            TRANSACTION_clearAppCache -> {
                // Reads one package name, which may be null, and returns the controller's Int.
                // This code and clearAppStorage share the same layout, one string in and one int
                // out.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackage = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().clearAppCache(mPackage)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // clearAppStorage
            TRANSACTION_clearAppStorage -> {
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPkg = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().clearAppStorage(mPkg)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setAppRunningDefault
            TRANSACTION_setAppRunningDefault -> {
                // Passes the single application name to the controller, which may be null, and
                // forwards the Int it returns.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mAppName = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setAppRunningDefault(mAppName)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setGpsEnabled
            TRANSACTION_setGpsEnabled -> {
                // setGpsEnabled returns an Int, but the reply is fixed at 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setGpsEnabled(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setUnknownSourcesAllowed
            TRANSACTION_setUnknownSourcesAllowed -> {
                // Forwards the Int from setUnknownSourcesAllowed, so, unlike most boolean setters,
                // the client gets a real status here.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                val mResult: Int = setUnknownSourcesAllowed(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setAppStandby
            TRANSACTION_setAppStandby -> {
                // The abstract setAppStandby takes a non-null String. A null name is therefore
                // replaced by the empty string before the flag is read.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mAppName = data.readString() ?: ""
                val mEnabled = data.readInt() != 0
                //Inner method
                val mResult: Int = setAppStandby(mAppName, mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setNtpServer
            TRANSACTION_setNtpServer -> {
                // The server address is passed through as a nullable string. The reverse call,
                // getNtpServer, goes to this class's abstract method rather than the controller.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mAddress = data.readString()

                //Inner method
                val mResult: Int = DeviceApplication.controller().setNtpServer(mAddress)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // getSystemSetting
            TRANSACTION_getSystemSetting -> {
                // The setting name is made non-null. The value comes back as an Int, so a setting
                // whose value is not numeric cannot be returned through this code.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mName = data.readString() ?: ""
                //Inner method
                val mResult: Int = DeviceApplication.controller().getSystemSetting(mName)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // openApplication
            TRANSACTION_openApplication -> {
                // openApplication and killApplication both take one nullable package name and
                // return the controller's Int unchanged.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackageName = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().openApplication(mPackageName)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // killApplication
            TRANSACTION_killApplication -> {
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackage = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().killApplication(mPackage)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setKeyguardMode
            TRANSACTION_setKeyguardMode -> {
                // The keyguard mode arrives as a string, not an int, and is passed without
                // interpretation.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mValue = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setKeyguardMode(mValue)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setStreamVolume
            TRANSACTION_setStreamVolume -> {
                // Reads one int and passes it on. Unlike setVolumeLevel, no stream is given, so
                // the controller decides which stream it changes.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mValue: Int = data.readInt()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setStreamVolume(mValue)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setScreenDensity
            TRANSACTION_setScreenDensity -> {
                // Takes the density as an int. The separate changeScreenDensity code, 58, takes a
                // string instead, and the two go to different controller methods.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mValue: Int = data.readInt()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setScreenDensity(mValue)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setRingerVolume
            TRANSACTION_setRingerVolume -> {
                // Like the other single-int setters, the value is passed unchanged and the
                // controller's Int is the reply.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mValue: Int = data.readInt()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setRingerVolume(mValue)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setDisplayRotation
            TRANSACTION_setDisplayRotation -> {
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mValue: Int = data.readInt()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setDisplayRotation(mValue)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setScreenCaptureDisabled
            TRANSACTION_setScreenCaptureDisabled -> {
                // setScreenCaptureDisabled returns Unit, so the reply is always 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mDisabled = data.readInt() != 0
                //Inner method
                setScreenCaptureDisabled(mDisabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // switchUsbMode
            TRANSACTION_switchUsbMode -> {
                // The USB mode is a free-form string passed to switchUsbMode. The getUsbFunction
                // code reads the current value back as a string.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mMode = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().switchUsbMode(mMode)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setUsbDataEnabled
            TRANSACTION_setUsbDataEnabled -> {
                // setUsbDataEnabled returns Unit, and the reply is 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setUsbDataEnabled(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setDefaultMode
            TRANSACTION_setDefaultMode -> {
                // Reads the package name before the view name, and passes both nullable strings in
                // that order.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackageName = data.readString()
                val mViewName = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setDefaultMode(mPackageName, mViewName)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setKeyboard
            TRANSACTION_setKeyboard -> {
                // setKeyboard gives no result back, so the reply is 0. The changeKeyboard code,
                // 61, takes the same single string but forwards the controller's Int.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mID = data.readString()
                //Inner method
                DeviceApplication.controller().setKeyboard(mID)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // moveFile
            TRANSACTION_moveFile -> {
                // Source is read before destination, and a client must write them in that order.
                // Swapping them moves the file the other way. copyFile uses the same layout.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mSource = data.readString()
                val mDest = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().moveFile(mSource, mDest)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // copyFile
            TRANSACTION_copyFile -> {
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mSource = data.readString()
                val mDest = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().copyFile(mSource, mDest)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // removeFile
            TRANSACTION_removeFile -> {
                // The path may be null and is passed as read. The controller's Int is forwarded.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPath = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().removeFile(mPath)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // getAppVersion
            TRANSACTION_getAppVersion -> {
                // A null package name becomes the empty string. The version comes back as an Int,
                // the only form this reply can carry.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackage = data.readString() ?: ""
                //Inner method
                val mResult: Int = DeviceApplication.controller().getAppVersion(mPackage)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setPackageInstaller
            TRANSACTION_setPackageInstaller -> {
                // Same non-null conversion as getAppVersion, and the controller's Int is
                // forwarded.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackage = data.readString() ?: ""
                //Inner method
                val mResult: Int = DeviceApplication.controller().setPackageInstaller(mPackage)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setDevicePassword
            TRANSACTION_setDevicePassword -> {
                // The new password is passed as read, which may be null. The removeDevicePassword
                // code reaches the same controller method.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mNewPassword = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setDevicePassword(mNewPassword)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // changeFontSize
            TRANSACTION_changeFontSize -> {
                // Font size travels as a string, and the getFontSize code returns a string in the
                // same form.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mFontSize = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().changeFontSize(mFontSize)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // changeScreenDensity
            TRANSACTION_changeScreenDensity -> {
                // The string form of the density request goes to changeScreenDensity, separate
                // from the int-based setScreenDensity.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mScreenDensity = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().changeScreenDensity(mScreenDensity)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // removeDevicePassword
            TRANSACTION_removeDevicePassword -> {
                // Reads no arguments and calls the controller's setDevicePassword with an empty
                // string. Its result code is whatever that call returns.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Int = DeviceApplication.controller().setDevicePassword("")
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // goToSleep
            TRANSACTION_goToSleep -> {
                // goToSleep gives no result, so the reply is 0 once the call returns.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                DeviceApplication.controller().goToSleep()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // changeKeyboard
            TRANSACTION_changeKeyboard -> {
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mID = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().changeKeyboard(mID)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // rebootDevice
            TRANSACTION_rebootDevice -> {
                // Reads an optional reason string. The result is written only if rebootDevice
                // returns normally; shutdownDevice uses the same layout.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mReason = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().rebootDevice(mReason)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // shutdownDevice
            TRANSACTION_shutdownDevice -> {
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mReason = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().shutdownDevice(mReason)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setVibrateMode
            TRANSACTION_setVibrateMode -> {
                // The vibrate mode is a raw int, passed unchanged to the controller.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mValue: Int = data.readInt()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setVibrateMode(mValue)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setSimSlotsEnabled
            TRANSACTION_setSimSlotsEnabled -> {
                // Reads an int array and then a flag. createIntArray returns null for a written
                // length of -1, and setSimSlotsEnabled accepts that nullable array.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mKeyCodes = data.createIntArray()
                val mDisabled = data.readInt() != 0
                //Inner method
                val mResult: Int = setSimSlotsEnabled(mKeyCodes, mDisabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setPowerSaveMode
            TRANSACTION_setPowerSaveMode -> {
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setMainUserManualLockdown(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setSafeMode
            TRANSACTION_setSafeMode -> {
                // Forwards the Int result of setSafeMode.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                val mResult: Int = setSafeMode(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // changeSimSlot
            TRANSACTION_changeSimSlot -> {
                // Writes the slot number as an int. The getSimSlot code, 72, reads the
                // controller's simSlot property back.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mSlot: Int = data.readInt()
                //Inner method
                val mResult: Int = DeviceApplication.controller().changeSimSlot(mSlot)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setBatteryRestriction
            TRANSACTION_setBatteryRestriction -> {
                // The limit int comes before the string value on the wire, and the controller
                // takes them in that same order.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mLimit: Int = data.readInt()
                val mValue = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().setBatteryRestriction(mLimit, mValue)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // hideApplications
            TRANSACTION_hideApplications -> {
                // Both hideApplications and uninstallApplications take a package list, which may
                // be null, and return the controller's Int.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackages = data.createStringArrayList()
                //Inner method
                val mResult: Int = DeviceApplication.controller().hideApplications(mPackages)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // uninstallApplications
            TRANSACTION_uninstallApplications -> {
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackages = data.createStringArrayList()
                //Inner method
                val mResult: Int = DeviceApplication.controller().uninstallApplications(mPackages)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // getSimSlot
            TRANSACTION_getSimSlot -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Int = DeviceApplication.controller().simSlot
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // resetDevice
            TRANSACTION_resetDevice -> {
                // Reads nothing after the token. The reply of 0 is written only once resetDevice
                // has returned to this branch.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                DeviceApplication.controller().resetDevice()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // applyNetworkSettings
            TRANSACTION_applyNetworkSettings -> {
                // The longest argument list: eighteen values read strictly in order. The values
                // are name, apn and proxy as strings; the port as an int; then user, server,
                // password, mmsc, mcc, mnc and mms proxy as strings; the mms port, auth type and
                // ... no, auth type comes after the mms port, both as ints; then type and protocol
                // as strings; bearer as an int; roaming protocol as a string; and current as a
                // boolean.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mName = data.readString()
                val mApn = data.readString()
                val mProxy = data.readString()
                // The ints in this list are the port, the mms port, the auth type and the bearer.
                // They must be written with writeInt at exactly these positions. Putting any one
                // of them in the wrong place shifts every later read.
                val mPort: Int = data.readInt()
                val mUser = data.readString()
                val mServer = data.readString()
                val mPassword = data.readString()
                val mMmsc = data.readString()
                val mMcc = data.readString()
                val mMnc = data.readString()
                val mMmsProxy = data.readString()
                val mMmsPort: Int = data.readInt()
                val mAuthType: Int = data.readInt()
                val mType = data.readString()
                val mProtocol = data.readString()
                val mBearer: Int = data.readInt()
                val mRoamingProtocol = data.readString()
                // The last value is the boolean flag, read as nonzero for true. It is passed as
                // the final argument to applyConfiguration.
                val mCurrent = data.readInt() != 0
                //Inner method
                val mResult: Int = applyConfiguration(
                    mName, mApn, mProxy, mPort, mUser, mServer,
                    mPassword, mMmsc, mMcc, mMnc,
                    mMmsProxy, mMmsPort, mAuthType, mType,
                    mProtocol, mBearer, mRoamingProtocol, mCurrent
                )
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // runCommand
            TRANSACTION_runCommand -> {
                // The program name is read before its arguments. The nullable list becomes an
                // Array through ?.toTypedArray(), so a null list stays null and an empty list
                // becomes an empty array.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mProgram = data.readString()
                val mArguments: ArrayList<String>? = data.createStringArrayList()
                //Inner method
                val mResult: Int = DeviceApplication.controller().runCommand(mProgram, mArguments?.toTypedArray())
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // runCommandQuietly
            TRANSACTION_runCommandQuietly -> {
                // Same layout as runCommand, with the same null handling, but the strings go to
                // the controller's runCommandQuietly.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mCommand = data.readString()
                val mArguments: ArrayList<String>? = data.createStringArrayList()
                //Inner method
                val mResult: Int = DeviceApplication.controller().runCommandQuietly(mCommand, mArguments?.toTypedArray())
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setDeveloperOptions
            TRANSACTION_setDeveloperOptions -> {
                // setDeveloperOptions returns an Int, which is forwarded as the reply.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                val mResult: Int = setDeveloperOptions(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setWifiScanAlways
            TRANSACTION_setWifiScanAlways -> {
                // setWifiScanAlways returns Unit, so the reply is 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setWifiScanAlways(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setPackageRestricted
            TRANSACTION_setPackageRestricted -> {
                // The abstract method needs a non-null package name, so null becomes the empty
                // string. The flag arrives as that method's permitted parameter.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPkg = data.readString() ?: ""
                val mEnabled = data.readInt() != 0
                //Inner method
                val mResult: Int = setPackageRestricted(mPkg, mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setLockScreen
            TRANSACTION_setLockScreen -> {
                // setLockScreen returns an Int, but the reply is fixed at 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setLockScreen(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setAirplaneMode
            TRANSACTION_setAirplaneMode -> {
                // setAirplaneMode returns an Int that is not forwarded. The isAirplaneModeOn code,
                // 115, reads the state back from the controller.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Call
                setAirplaneMode(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setAdbEnabled
            TRANSACTION_setAdbEnabled -> {
                // Forwards the Int from setAdbEnabled. The isAdbEnabled code, 113, and the
                // isUsbDebuggingOn code, 89, read state back through two different controller
                // members.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                val mResult: Int = setAdbEnabled(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // setStayAwake
            TRANSACTION_setStayAwake -> {
                // The flag reaches setStayAwake, and its Int is forwarded.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mDockedStay = data.readInt() != 0
                //Inner method
                val mResult: Int = setStayAwake(mDockedStay)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // getAppPath
            TRANSACTION_getAppPath -> {
                // The controller reports the path query as an Int, so the reply holds a number
                // rather than the path text.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackage = data.readString()
                //Inner method
                val mResult: Int = DeviceApplication.controller().getAppPath(mPackage)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // isWifiEnabled
            TRANSACTION_isWifiEnabled -> {
                // Reads isWifiEnabled straight from the controller's wifiManager rather than
                // through a controller method.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().wifiManager.isWifiEnabled
                //Write reply
                reply!!.writeNoException()
                // Boolean results go out as 1 or 0, so a client decodes them with readInt() != 0,
                // the same rule this stub uses for the booleans it receives.
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isWifiSleepNever
            TRANSACTION_isWifiSleepNever -> {
                // This and the other query codes up to getRingerMode read no arguments. Each
                // writes one controller property after the header.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isWifiSleepNever
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // getVolumeState
            TRANSACTION_getVolumeState -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Int = DeviceApplication.controller().volumeState
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // isWifiAutoConnect
            TRANSACTION_isWifiAutoConnect -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isWifiAutoConnect
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isUsbDebuggingOn
            TRANSACTION_isUsbDebuggingOn -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isUsbDebuggingOn
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // getBatteryLevel
            TRANSACTION_getBatteryLevel -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Int = DeviceApplication.controller().batteryLevel
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // getSimState
            TRANSACTION_getSimState -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Int = DeviceApplication.controller().simState
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // getRingerMode
            TRANSACTION_getRingerMode -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Int = DeviceApplication.controller().ringerMode
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // getDefaultLauncher
            TRANSACTION_getDefaultLauncher -> {
                // A null launcher name is written as the null string marker, so the client's
                // readString gives null rather than an empty string.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = DeviceApplication.controller().getDefaultLauncher()
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // getKeyboardName
            TRANSACTION_getKeyboardName -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = DeviceApplication.controller().keyboardName
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // getNetworkOperator
            TRANSACTION_getNetworkOperator -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = DeviceApplication.controller().networkOperator
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // getScreenBrightness
            TRANSACTION_getScreenBrightness -> {
                // Returns the controller's brightness int. The isAutoBrightness code, 97, reports
                // separately whether automatic brightness is on.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Int = DeviceApplication.controller().screenBrightness
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // isAutoBrightness
            TRANSACTION_isAutoBrightness -> {
                data.enforceInterface(DESCRIPTOR)

                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isAutoBrightness
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // getScreenSleepMinutes
            TRANSACTION_getScreenSleepMinutes -> {
                // The sleep time is written with writeFloat, matching the float that
                // setScreenSleep reads, so a client must read it with readFloat.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Float = DeviceApplication.controller().screenSleepMinutes
                //Write reply
                reply!!.writeNoException()
                reply.writeFloat(mResult)
                return true
            }
        // isAutoRotateScreen
            TRANSACTION_isAutoRotateScreen -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isAutoRotateScreen
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isNightModeActive
            TRANSACTION_isNightModeActive -> {
                // isNightModeActive asks the controller. The isNightMode code, 101, reads the
                // UiModeManager setting directly.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isNightModeActive
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isNightMode
            TRANSACTION_isNightMode -> {
                // Only MODE_NIGHT_YES counts as true. A night mode of MODE_NIGHT_NO or
                // MODE_NIGHT_AUTO gives false, even when the screen is currently in its night
                // appearance.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // getFontSize
            TRANSACTION_getFontSize -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = DeviceApplication.controller().getFontSize()
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // getDensityName
            TRANSACTION_getDensityName -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = DeviceApplication.controller().densityName
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // isLocationEnabled
            TRANSACTION_isLocationEnabled -> {
                // Asks the controller. The isLocationEnabled2 code, 123, goes to this class's
                // abstract isLocationEnabled instead, so the two codes can disagree.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isLocationEnabled()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // getLocationSources
            TRANSACTION_getLocationSources -> {
                // Returns the stored location_providers_allowed value through the controller's
                // readSetting. The string may be null, and a null is written as the null string
                // marker.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult =
                    DeviceApplication.controller().readSetting("secure", "string", true, "location_providers_allowed")
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // getVolumePercent
            TRANSACTION_getVolumePercent -> {
                // Reads a type int and returns the controller's percentage for it unchanged.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mType = data.readInt()
                //Inner method
                val mResult: Int = DeviceApplication.controller().getVolumePercent(mType)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // getBluetoothAdapterEnabled
            TRANSACTION_getBluetoothAdapterEnabled -> {
                // Reads adapter.isEnabled straight from the controller's bluetoothManager. The
                // isBluetoothEnabled code, 108, asks a controller method, and the isBluetoothOn
                // code, 121, asks this class's abstract method.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().bluetoothManager.adapter.isEnabled
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isBluetoothEnabled
            TRANSACTION_isBluetoothEnabled -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isBluetoothEnabled()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isNfcEnabled
            TRANSACTION_isNfcEnabled -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val adapter: NfcAdapter? = DeviceApplication.controller().nfcAdapter
                // A null adapter gives false, and && keeps isEnabled from being read in that case.
                // The isNfcOn code, 116, instead uses the controller's isNfcEnabled property.
                val mResult: Boolean = adapter != null && adapter.isEnabled
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // getFirmwareVersion
            TRANSACTION_getFirmwareVersion -> {
                // The firmware string is forwarded as is, with null written as the null marker.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = DeviceApplication.controller().firmwareVersion
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // isServiceRunning
            TRANSACTION_isServiceRunning -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isServiceRunning
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isCardMounted
            TRANSACTION_isCardMounted -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isCardMounted
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isAdbEnabled
            TRANSACTION_isAdbEnabled -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isAdbEnabled()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isMobileDataEnabled
            TRANSACTION_isMobileDataEnabled -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().telephonyManager.isDataEnabled
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isAirplaneModeOn
            TRANSACTION_isAirplaneModeOn -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isAirplaneModeOn
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isNfcOn
            TRANSACTION_isNfcOn -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = DeviceApplication.controller().isNfcEnabled
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // getUsbFunction
            TRANSACTION_getUsbFunction -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = DeviceApplication.controller().usbFunction
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // getCurrentInputMethod
            TRANSACTION_getCurrentInputMethod -> {
                // The current input method comes from the controller. The default one, code 119,
                // comes from this class's abstract getDefaultInputMethod.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = DeviceApplication.controller().currentInputMethod
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // getDefaultInputMethod
            TRANSACTION_getDefaultInputMethod -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = getDefaultInputMethod()
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // getHomePackageName
            TRANSACTION_getHomePackageName -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = DeviceApplication.controller().homePackageName
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // isBluetoothOn
            TRANSACTION_isBluetoothOn -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = isBluetoothOn()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isWifiSleepPolicyEnabled
            TRANSACTION_isWifiSleepPolicyEnabled -> {
                // Calls this class's abstract isWifiSleepPolicyEnabled. The isWifiSleepNever code,
                // 86, asks the controller instead.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = isWifiSleepPolicyEnabled()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isLocationEnabled
            TRANSACTION_isLocationEnabled2 -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = isLocationEnabled()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // getSystemLanguage
            TRANSACTION_getSystemLanguage -> {
                // Calls the abstract getSystemLanguage, which returns a non-null String.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = getSystemLanguage()
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // getActiveSimSlots
            TRANSACTION_getActiveSimSlots -> {
                // writeIntArray writes the length and then each element, so a result of [0, 1]
                // goes out as the ints 2, 0, 1. The client reads it with createIntArray.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult = getActiveSimSlots()
                //Write reply
                reply!!.writeNoException()
                reply.writeIntArray(mResult)
                return true
            }
        // setAutoTime
            TRANSACTION_setAutoTime -> {
                // The abstract setAutoTime returns a String. That value is dropped, and the client
                // reads 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setAutoTime(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // setMobileDataAlwaysOn
            TRANSACTION_setMobileDataAlwaysOn -> {
                // setMobileDataAlwaysOn gives no value that is forwarded, so the reply is 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mEnabled = data.readInt() != 0
                //Inner method
                setMobileDataAlwaysOn(mEnabled)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(0)
                return true
            }
        // isPowerSaveActive
            TRANSACTION_isPowerSaveActive -> {
                // isPowerSaveActive and isDataSaverActive both go to this class's abstract
                // methods, not to the controller.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = isPowerSaveActive()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // isDataSaverActive
            TRANSACTION_isDataSaverActive -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Boolean = isDataSaverActive()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // getRadioState
            TRANSACTION_getRadioState -> {
                // The radio state int from the abstract getRadioState is written unchanged.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: Int = getRadioState()
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // getNtpServer
            TRANSACTION_getNtpServer -> {
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult: String? = getNtpServer()
                //Write reply
                reply!!.writeNoException()
                reply.writeString(mResult)
                return true
            }
        // setAppIdle
            TRANSACTION_setAppIdle -> {
                // A null package name becomes the empty string before the idle flag is read. The
                // Int result of setAppIdle is forwarded.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackageName = data.readString() ?: ""
                val mIsIdle = data.readInt() != 0
                //Inner method
                val mResult: Int = setAppIdle(mPackageName, mIsIdle)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // getFullPowerWhitelist
            TRANSACTION_getFullPowerWhitelist -> {
                // writeStringArray writes the count and then each string, so the client reads the
                // whitelist back with createStringArray.
                data.enforceInterface(DESCRIPTOR)
                //Inner method
                val mResult = getFullPowerWhitelist()
                //Write reply
                reply!!.writeNoException()
                reply.writeStringArray(mResult)
                return true
            }
        // setAppNetworkAccess
            TRANSACTION_setAppNetworkAccess -> {
                // The package name is not made non-null here, because setAppNetworkAccess accepts
                // String?. A null name reaches it as null.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackageName = data.readString()
                val mDeny = data.readInt() != 0
                //Inner method
                val mResult: Int = setAppNetworkAccess(mPackageName, mDeny)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // isBackgroundRestricted
            TRANSACTION_isBackgroundRestricted -> {
                // A null name becomes the empty string. The boolean answer is encoded as 1 or 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackageName = data.readString() ?: ""
                //Inner method
                val mResult: Boolean = isBackgroundRestricted(mPackageName)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        // setAppBackgroundRestricted
            TRANSACTION_setAppBackgroundRestricted -> {
                // Reads the name, then the restrict flag, and forwards
                // setAppBackgroundRestricted's Int.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackageName = data.readString() ?: ""
                val mRestrict = data.readInt() != 0
                //Inner method
                val mResult: Int = setAppBackgroundRestricted(mPackageName, mRestrict)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(mResult)
                return true
            }
        // isAppExempt
            TRANSACTION_isAppExempt -> {
                // A null name becomes the empty string before isAppExempt is asked. The answer is
                // written as 1 or 0.
                data.enforceInterface(DESCRIPTOR)
                //Params
                val mPackageName = data.readString() ?: ""
                //Inner method
                val mResult: Boolean = isAppExempt(mPackageName)
                //Write reply
                reply!!.writeNoException()
                reply.writeInt(if (mResult) 1 else 0)
                return true
            }
        }
        // Codes that no branch matches reach Binder.onTransact. It handles Binder's own system
        // codes and returns false for any code it does not know.
        return super.onTransact(code, data, reply, flags)
    }

    // Implemented by ConfiguratorStub, which onTransact hands these calls to.
    abstract fun setDeveloperOptions(enabled: Boolean): Int
    /**
     * Only the Int result is forwarded to the client for this and the other methods called through
     * mResult. Methods called without assigning the result always produce a reply of 0.
     */
    abstract fun setSafeMode(enabled: Boolean): Int
    abstract fun setPackageRestricted(packageName: String, permitted: Boolean): Int
    abstract fun setDnsBlacklist(packages: MutableList<String>?, enabled: Boolean): Int
    abstract fun setAppStandby(app: String, enabled: Boolean): Int
    /**
     * Must return a non-null String. It is written with writeString as the getNtpServer reply.
     */
    abstract fun getNtpServer(): String
    abstract fun setAutoTimeConfig(params: AppConfig?): Int
    abstract fun setSleepMode(enabled: Boolean): Int
    abstract fun setAppNetworkAccess(packageName: String?, restricted: Boolean): Int
    abstract fun setAdbEnabled(adbEnabled: Boolean): Int
    abstract fun setAirplaneMode(locked: Boolean): Int
    abstract fun setDataRoamingEnabled(enabled: Boolean): Int
    abstract fun setMobileDataAlwaysOn(enabled: Boolean): Int
    /**
     * The String returned here is never written to the reply: the setAutoTime branch always sends
     * 0.
     */
    abstract fun setAutoTime(timeEnabled: Boolean): String
    abstract fun setVoiceCallEnabled(enabled: Boolean): Int
    /**
     * Unit-returning methods such as this one make their branch write 0 after the header.
     */
    abstract fun setUsbDataEnabled(enabled: Boolean): Unit
    abstract fun setHotspotEnabled(locationEnabled: Boolean): Int
    abstract fun setBluetoothEnabled(enabled: Boolean): Int
    abstract fun setGpsEnabled(powerEnabled: Boolean): Int
    abstract fun setAppIdle(app: String, allowWakeLock: Boolean): Int
    abstract fun setScreenTimeout(enabled: Boolean): Int
    abstract fun setAppBackgroundRestricted(app: String, allowBackgroundData: Boolean): Int
    abstract fun setCameraDisabled(enabled: Boolean): Unit
    abstract fun setScreenCaptureDisabled(enabled: Boolean): Unit
    abstract fun setMicrophoneDisabled(enabled: Boolean): Unit
    abstract fun setAirplaneModePermitted(airplaneModePermitted: Boolean): Int
    abstract fun setUnknownSourcesAllowed(enabled: Boolean): Int
    abstract fun setLockScreen(on: Boolean): Int
    abstract fun addWifiNetwork(config: WifiConfig?): Int
    abstract fun setDataParams(params: DataParams?): Int
    abstract fun setWifiEnabled(enabled: Boolean): Unit
    abstract fun setPackageWhitelist(packages: MutableList<String>?, remove: Boolean): Int
    abstract fun setStayAwake(stayAwakeMode: Boolean): Int
    abstract fun isDataSaverActive(): Boolean
    abstract fun setWifiScanAlways(enabled: Boolean): Unit
    abstract fun isBackgroundRestricted(app: String): Boolean
    abstract fun isBluetoothOn(): Boolean
    abstract fun isLocationEnabled(): Boolean
    abstract fun isPowerSaveActive(): Boolean
    abstract fun isWifiSleepPolicyEnabled(): Boolean
    abstract fun getDefaultInputMethod(): String
    abstract fun getSystemLanguage(): String
    abstract fun getRadioState(): Int
    abstract fun isAppExempt(app: String): Boolean
    /**
     * The returned array is written with writeIntArray. Returning an empty array gives the client
     * a length of 0.
     */
    abstract fun getActiveSimSlots(): IntArray
    abstract fun getFullPowerWhitelist(): Array<String>
    abstract fun setMainUserManualLockdown(enabled: Boolean): Int
    /**
     * The parameters come in the same order the applyNetworkSettings branch reads them from the
     * parcel. Reordering them here without changing that branch passes values to the wrong
     * parameters.
     */
    abstract fun applyConfiguration(name: String?, apn: String?, proxy: String?, port: Int, user: String?, server: String?, password: String?, mmsc: String?, mcc: String?, mnc: String?, mmsProxy: String?, mmsPort: Int, authType: Int, type: String?, protocol: String?, bearer: Int, roamingProtocol: String?, current: Boolean): Int
    /**
     * Receives the array exactly as createIntArray produced it, including null.
     */
    abstract fun setSimSlotsEnabled(keyCodes: IntArray?, disabled: Boolean): Int

    /**
     * Returns the object itself, so a caller in the same process holding this IInterface gets the
     * Binder it would transact on.
     */
    final override fun asBinder(): IBinder {
        return this
    }

    /**
     * The values here form the contract with any client proxy. Changing, reusing or renumbering a
     * code makes already-built clients call a different branch.
     */
    companion object {
        /**
         * Has to equal the token each client writes before its arguments. enforceInterface
         * compares the two, and any difference fails the call with SecurityException.
         */
        private const val DESCRIPTOR = "rs.device.configurator.library.IRSMasterService"

        /**
         * Codes start at 1, which is IBinder.FIRST_CALL_TRANSACTION, and rise by one for each
         * call, staying well inside the range Binder reserves for user calls.
         */
        const val TRANSACTION_setBluetoothEnabled = 1
        const val TRANSACTION_setSleepMode = 2
        const val TRANSACTION_grantPermissions = 3
        const val TRANSACTION_revokePermissions = 4
        const val TRANSACTION_setPackageWhitelist = 5
        const val TRANSACTION_deleteApplications = 6
        const val TRANSACTION_removeBonds = 7
        const val TRANSACTION_pairDevice = 8
        const val TRANSACTION_setScreenBrightness = 9
        const val TRANSACTION_setScreenSleep = 10
        const val TRANSACTION_setAutoTimeConfig = 11
        const val TRANSACTION_set24HourFormat = 12
        const val TRANSACTION_setVolumeLevel = 13
        const val TRANSACTION_setRingerMode = 14
        const val TRANSACTION_setLocale = 15
        const val TRANSACTION_setVoiceCallEnabled = 16
        const val TRANSACTION_changeLocationProviders = 17
        const val TRANSACTION_setCameraDisabled = 18
        const val TRANSACTION_addWifiNetwork = 19
        const val TRANSACTION_connectWifi = 20
        const val TRANSACTION_disconnectWifi = 21
        const val TRANSACTION_clearWifiNetworks = 22
        const val TRANSACTION_setHotspotEnabled = 23
        const val TRANSACTION_setScreenTimeout = 24
        const val TRANSACTION_setNfcEnabled = 25
        const val TRANSACTION_setMicrophoneDisabled = 26
        const val TRANSACTION_setWifiEnabled = 27
        const val TRANSACTION_setDataRoamingEnabled = 28
        const val TRANSACTION_setDataEnabled = 29
        const val TRANSACTION_setDnsBlacklist = 30
        const val TRANSACTION_clearAppCache = 31
        const val TRANSACTION_clearAppStorage = 32
        const val TRANSACTION_setAppRunningDefault = 33
        const val TRANSACTION_setGpsEnabled = 34
        const val TRANSACTION_setUnknownSourcesAllowed = 35
        const val TRANSACTION_setAppStandby = 36
        const val TRANSACTION_setNtpServer = 37
        const val TRANSACTION_getSystemSetting = 38
        const val TRANSACTION_openApplication = 39
        const val TRANSACTION_killApplication = 40
        const val TRANSACTION_setKeyguardMode = 41
        const val TRANSACTION_setStreamVolume = 42
        const val TRANSACTION_setScreenDensity = 43
        const val TRANSACTION_setRingerVolume = 44
        const val TRANSACTION_setDisplayRotation = 45
        const val TRANSACTION_setScreenCaptureDisabled = 46
        const val TRANSACTION_switchUsbMode = 47
        const val TRANSACTION_setUsbDataEnabled = 48
        const val TRANSACTION_setDefaultMode = 49
        const val TRANSACTION_setKeyboard = 50
        const val TRANSACTION_moveFile = 51
        const val TRANSACTION_copyFile = 52
        const val TRANSACTION_removeFile = 53
        const val TRANSACTION_getAppVersion = 54
        const val TRANSACTION_setPackageInstaller = 55
        const val TRANSACTION_setDevicePassword = 56
        const val TRANSACTION_changeFontSize = 57
        const val TRANSACTION_changeScreenDensity = 58
        const val TRANSACTION_removeDevicePassword = 59
        const val TRANSACTION_goToSleep = 60
        const val TRANSACTION_changeKeyboard = 61
        const val TRANSACTION_rebootDevice = 62
        const val TRANSACTION_shutdownDevice = 63
        const val TRANSACTION_setVibrateMode = 64
        const val TRANSACTION_setSimSlotsEnabled = 65
        const val TRANSACTION_setPowerSaveMode = 66
        const val TRANSACTION_setSafeMode = 67
        const val TRANSACTION_changeSimSlot = 68
        const val TRANSACTION_setBatteryRestriction = 69
        const val TRANSACTION_hideApplications = 70
        const val TRANSACTION_uninstallApplications = 71
        const val TRANSACTION_getSimSlot = 72
        const val TRANSACTION_resetDevice = 73
        const val TRANSACTION_applyNetworkSettings = 74
        const val TRANSACTION_runCommand = 75
        const val TRANSACTION_runCommandQuietly = 76
        const val TRANSACTION_setDeveloperOptions = 77
        const val TRANSACTION_setWifiScanAlways = 78
        const val TRANSACTION_setPackageRestricted = 79
        const val TRANSACTION_setLockScreen = 80
        const val TRANSACTION_setAirplaneMode = 81
        const val TRANSACTION_setAdbEnabled = 82
        const val TRANSACTION_setStayAwake = 83
        const val TRANSACTION_getAppPath = 84
        const val TRANSACTION_isWifiEnabled = 85
        const val TRANSACTION_isWifiSleepNever = 86
        const val TRANSACTION_getVolumeState = 87
        const val TRANSACTION_isWifiAutoConnect = 88
        const val TRANSACTION_isUsbDebuggingOn = 89
        const val TRANSACTION_getBatteryLevel = 90
        const val TRANSACTION_getSimState = 91
        const val TRANSACTION_getRingerMode = 92
        const val TRANSACTION_getDefaultLauncher = 93
        const val TRANSACTION_getKeyboardName = 94
        const val TRANSACTION_getNetworkOperator = 95
        const val TRANSACTION_getScreenBrightness = 96
        const val TRANSACTION_isAutoBrightness = 97
        const val TRANSACTION_getScreenSleepMinutes = 98
        const val TRANSACTION_isAutoRotateScreen = 99
        const val TRANSACTION_isNightModeActive = 100
        const val TRANSACTION_isNightMode = 101
        const val TRANSACTION_getFontSize = 102
        const val TRANSACTION_getDensityName = 103
        const val TRANSACTION_isLocationEnabled = 104
        const val TRANSACTION_getLocationSources = 105
        const val TRANSACTION_getVolumePercent = 106
        const val TRANSACTION_getBluetoothAdapterEnabled = 107
        const val TRANSACTION_isBluetoothEnabled = 108
        const val TRANSACTION_isNfcEnabled = 109
        const val TRANSACTION_getFirmwareVersion = 110
        const val TRANSACTION_isServiceRunning = 111
        const val TRANSACTION_isCardMounted = 112
        const val TRANSACTION_isAdbEnabled = 113
        const val TRANSACTION_isMobileDataEnabled = 114
        const val TRANSACTION_isAirplaneModeOn = 115
        const val TRANSACTION_isNfcOn = 116
        const val TRANSACTION_getUsbFunction = 117
        const val TRANSACTION_getCurrentInputMethod = 118
        const val TRANSACTION_getDefaultInputMethod = 119
        const val TRANSACTION_getHomePackageName = 120
        const val TRANSACTION_isBluetoothOn = 121
        const val TRANSACTION_isWifiSleepPolicyEnabled = 122
        const val TRANSACTION_isLocationEnabled2 = 123
        const val TRANSACTION_getSystemLanguage = 124
        const val TRANSACTION_getActiveSimSlots = 125
        const val TRANSACTION_setAutoTime = 126
        const val TRANSACTION_setMobileDataAlwaysOn = 127
        const val TRANSACTION_isPowerSaveActive = 128
        const val TRANSACTION_isDataSaverActive = 129
        const val TRANSACTION_getRadioState = 130
        const val TRANSACTION_getNtpServer = 131
        const val TRANSACTION_setAppIdle = 132
        const val TRANSACTION_getFullPowerWhitelist = 133
        const val TRANSACTION_setAppNetworkAccess = 134
        const val TRANSACTION_isBackgroundRestricted = 135
        const val TRANSACTION_setAppBackgroundRestricted = 136
        /**
         * The highest code in use. A new call would take 138 so that every existing number keeps
         * its meaning.
         */
        const val TRANSACTION_isAppExempt = 137

    }

    /**
     * attachInterface links the object to DESCRIPTOR, so queryLocalInterface(DESCRIPTOR) returns
     * this same object. Callers in the same process then use it directly and skip onTransact and
     * the parcels entirely.
     */
    init {
        attachInterface(this, DESCRIPTOR)
    }
}
