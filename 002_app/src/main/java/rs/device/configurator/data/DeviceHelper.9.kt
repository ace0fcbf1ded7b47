package rs.device.configurator.data

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.IPackageInstallObserver
import android.device.DeviceManager
import android.device.ScanManager
import android.net.wifi.WifiManager
import android.security.KeyChain

import com.obrovik.framework.DeviceManagerPlus
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.Certificate
import java.util.Arrays

import rs.device.configurator.library.Const
import rs.device.configurator.utils.LogHelper
import rs.device.configurator.utils.WifiConfigUtils

class DeviceHelper(context: Context, function: (() -> Unit)? = null) :
    DeviceManagerPlus.InitListner {
    /**
     * This is assigned only when onState reports SUCCESS. Calling setApn, queryApn, deleteApn or
     * getBuildNumber before that throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceManager: DeviceManager
    private var deviceManagerState: DeviceManagerPlus.STATUS? = null
    private val context: Context
    private val dpm: DevicePolicyManager
    val wifiManager: WifiManager? = context.applicationContext
        .getSystemService(Context.WIFI_SERVICE) as WifiManager
    val scanManager: ScanManager? = ScanManager()

    fun enableEthernet(enabled: Boolean): Int {
        // A null state, before onState has run, also passes this check. Only an explicit
        // NO_SERVICE is rejected.
        if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            LogHelper.e("[enableEthernet]: state $enabled")
            DeviceManagerPlus.get(context).setSystemConfig("ethernet", if (enabled) "1" else "0")
            return Const.EXECUTE_COMPLETE
        }
        LogHelper.e("[enableEthernet]: Function not supported")
        return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    fun setApn(
        name: String?,
        apn: String?,
        proxy: String?,
        port: Int,
        user: String?,
        server: String?,
        password: String?,
        mmsc: String?,
        mcc: String?,
        mnc: String?,
        mmsproxy: String?,
        mmsport: Int,
        authtype: Int,
        type: String?,
        protocol: String?,
        bearer: Int,
        roamingprotocol: String?,
        current: Boolean
    ): Int {
        LogHelper.e(
            "[setApn]: set $name, $apn, $proxy, $port, $user, $server, $password, $mmsc, $mcc, $mnc, $mmsproxy, $mmsport, $authtype, $type, $protocol, $bearer, $roamingprotocol, $current"
        )
        deviceManager.setAPN(
            name,
            apn,
            proxy,
            port,
            user,
            server,
            password,
            mmsc,
            mcc,
            mnc,
            mmsproxy,
            mmsport,
            authtype,
            type,
            protocol,
            bearer,
            roamingprotocol,
            current
        )
        // EXECUTE_COMPLETE is returned whatever setAPN did, unless setAPN throws.
        return Const.EXECUTE_COMPLETE
    }

    fun queryApn(selection: String?, selectionArgs: Array<String>?): Int {
        LogHelper.i("[queryApn]: query $selection and ${Arrays.toString(selectionArgs)}")
        deviceManager.queryAPN(selection, selectionArgs)
        return Const.EXECUTE_COMPLETE
    }

    fun deleteApn(where: String?, whereArgs: Array<String>?): Int {
        LogHelper.e("[deleteApn]: delete $where and ${Arrays.toString(whereArgs)}")
        deviceManager.deleteAPN(where, whereArgs)
        return Const.EXECUTE_COMPLETE
    }

    fun addCert(path: String, name: String, type: String, password: String? = null): Int {
        LogHelper.i("[addCert]: add \"$name\" cert. Path: \"$path\". Type: \"$type\"")
        // An unknown type returns INCORRECT_VALUE before the bundle is read. Matching ignores
        // case, so "WiFi" maps to 1010.
        try {
            // keystore owner uid for the requested certificate type
            val storeType: Int =
                when (type.lowercase()) {
                    "system" -> 0
                    "vpn" -> 1000
                    "wifi" -> 1010
                    else -> return Const.INCORRECT_VALUE
                }
            // The file is always parsed as PKCS#12, whatever the store type.
            val certificateBean: WifiConfigUtils.CertificateBean =
                getCertificateList("pkcs12", path, password)
            // Empty certificate lists write no entry. The CACERT_, USRCERT_ and USRPKEY_ prefixes
            // must stay in step with the ones getCerts lists.
            if (!certificateBean.caCertificates.isEmpty())
                KeyStoreService.put("CACERT_" + name, KeyStoreService.convertToPem(
                    certificateBean.caCertificates.toTypedArray()
                ), storeType, 0)
            if (!certificateBean.clientCertificates.isEmpty())
                KeyStoreService.put("USRCERT_" + name, KeyStoreService.convertToPem(
                    certificateBean.clientCertificates.toTypedArray()
                ), storeType, 0)
            certificateBean.key?.let {
                KeyStoreService.importKey(
                    "USRPKEY_" + name,
                    it.encoded, storeType, 0
                )
            }
            // installs the CA certificates through the hidden KeyChain service and approves them
            if (storeType != 1010 && certificateBean.clientCertificates.isEmpty())
                // A CA install happens only if KeyChain declares a nested class whose name
                // contains KeyChainConnection. If none matches, nothing is installed, yet the
                // method still returns EXECUTE_COMPLETE.
                for (subCls in KeyChain::class.java.declaredClasses) {
                    if (subCls.name.contains("KeyChainConnection")) {
                        val keychain: Any = KeyChain::class.java
                            .getMethod("bind", Context::class.java)
                            .invoke(KeyChain(), context)
                        val service: Any = keychain::class.java.getMethod("getService")
                            .invoke(keychain)
                        val install: Method = service::class.java
                            .getMethod("installCaCertificate", ByteArray::class.java)
                        service::class.java.getMethod(
                            "setUserSelectable",
                            String::class.java, java.lang.Boolean.TYPE
                        ).invoke(service, certificateBean.aliases[0], true)
                        for (cert: Certificate in certificateBean.caCertificates)
                            // Wrapping the encoded bytes in an array makes the whole byte array a
                            // single argument to installCaCertificate rather than a list of
                            // separate arguments.
                            install.invoke(service, *arrayOf(cert.encoded))
                        dpm::class.java.getMethod(
                            "approveCaCert",
                            String::class.java, Int::class.javaPrimitiveType, java.lang.Boolean.TYPE
                        ).invoke(dpm, certificateBean.aliases[0], 0, true)
                    }
                }
            return Const.EXECUTE_COMPLETE
        } catch (ex: Exception) {
            LogHelper.e("[addCert]: ${ex.message}")
            return Const.FUNCTION_NOT_SUPPORTED_ERROR
        }
    }

    /**
     * Returns null for an unknown cert kind or store type. The type-to-uid mapping must match
     * addCert. Reflection errors from KeyStoreService propagate to the caller.
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun getCerts(cert: String, type: String): Array<String>? =
        KeyStoreService.list(when (cert.lowercase()) {
            "ca" -> "CACERT_"
            "user" -> "USRCERT_"
            "key" -> "USRPKEY_"
            else -> return null
        }, when (type.lowercase()) {
            "vpn" -> 1000
            "wifi" -> 1010
            "system" -> 0
            else -> return null
        })

    /**
     * Both setting and type must be lowercase, because they are compared exactly. The result "0"
     * comes back for every write, for unknown setting or type names, and on any failure. A read
     * that yields 0 therefore looks the same as an error.
     */
    fun executeSetting(
        setting: String,
        type: String,
        getResult: Boolean,
        param: String,
        value: String = "none"
    ): String {
        try {
            if (setting == "system".lowercase()) {
                if (type == "string".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.System
                            .getString(context.contentResolver, param)
                    else android.provider.Settings.System.putString(
                        context.contentResolver,
                        param, value
                    )
                } else if (type == "int".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.System
                            .getInt(context.contentResolver, param).toString()
                    else android.provider.Settings.System.putInt(
                        context.contentResolver,
                        param, value.toInt()
                    )
                } else if (type == "float".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.System
                            .getFloat(context.contentResolver, param).toString()
                    else android.provider.Settings.System.putFloat(
                        context.contentResolver,
                        param, value.toFloat()
                    )
                }
            } else if (setting == "global".lowercase()) {
                if (type == "string".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Global
                            .getString(context.contentResolver, param)
                    else android.provider.Settings.Global.putString(
                        context.contentResolver,
                        param, value
                    )
                } else if (type == "int".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Global
                            .getInt(context.contentResolver, param).toString()
                    else android.provider.Settings.Global.putInt(
                        context.contentResolver,
                        param, value.toInt()
                    )
                } else if (type == "float".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Global
                            .getFloat(context.contentResolver, param).toString()
                    else android.provider.Settings.Global.putFloat(
                        context.contentResolver,
                        param, value.toFloat()
                    )
                }
            } else if (setting == "secure".lowercase()) {
                if (type == "string".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Secure
                            .getString(context.contentResolver, param)
                    else android.provider.Settings.Secure.putString(
                        context.contentResolver,
                        param, value
                    )
                } else if (type == "int".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Secure
                            .getInt(context.contentResolver, param).toString()
                    else android.provider.Settings.Secure.putInt(
                        context.contentResolver,
                        param, value.toInt()
                    )
                } else if (type == "float".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Secure
                            .getFloat(context.contentResolver, param).toString()
                    else android.provider.Settings.Secure.putFloat(
                        context.contentResolver,
                        param, value.toFloat()
                    )
                }
            }
        } catch (ex: Exception) {
            // This branch also catches a missing int or float key, and a value that does not
            // parse. For example, the default "none" passed to an int write lands here.
            LogHelper.w("[ExecuteSetting]: param \"$param in $setting\" with type \"$type\" not found!")
        }
        return "0"
    }

    fun getDeviceManager(): DeviceManager = deviceManager
    fun getBuildNumber(): String = deviceManager.getSettingProperty("ro.vendor.build.id")

    /**
     * Every status is stored. A new DeviceManager replaces the old one on each SUCCESS callback.
     */
    override fun onState(status: DeviceManagerPlus.STATUS?) {
        LogHelper.i("[DeviceManager]: DeviceManagerPlus returned status $status")
        deviceManagerState = status
        if (status == DeviceManagerPlus.STATUS.SUCCESS)
            deviceManager = DeviceManager()
    }

    private class InstallObserver : IPackageInstallObserver.Stub() {
        /**
         * Volatile makes a flag written on the binder callback thread visible to a thread polling
         * isDone.
         */
        @Volatile
        private var ACTION_DONE: Boolean = false

        /**
         * The flag is set whatever returnCode reports, so done does not mean the install
         * succeeded.
         */
        override fun packageInstalled(packageName: String?, returnCode: Int) {
            LogHelper.i("[installApplication]: package $packageName installed!")
            ACTION_DONE = true
        }

        fun isDone(): Boolean {
            return ACTION_DONE
        }
    }
}
