package rs.device.configurator.data

import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.res.Configuration
import android.net.ProxyInfo
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import android.net.wifi.WifiManager
import android.os.LocaleList
import com.obrovik.framework.DeviceManagerPlus
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import rs.device.configurator.library.Const
import rs.device.configurator.model.WifiProxyModel
import rs.device.configurator.utils.LogHelper
import rs.device.configurator.utils.WifiConfigUtils

class DeviceHelper(
    private val externalStorage: String,
    private val activityManagerNative: Class<*>,
    private val locationProviders: Array<String>,
    private val wifiManager: WifiManager) : DeviceManagerPlus.InitListner {
    @SuppressLint("SoonBlockedPrivateApi")
    fun setLocale(locale: String?): Int {
        if (locale.isNullOrEmpty()) {
            return Const.VALUE_IS_EMPTY
        }
        LogHelper.i("[setLocale]: set locale \"$locale\"")
        try {
            // The Locale constructor takes its argument whole as the language and does not split
            // tags, so "en-US" is not read as language plus region.
            val l = Locale(locale)
            // getDefault is static, so the receiver passed to invoke is ignored.
            val amn = activityManagerNative.getMethod("getDefault").invoke(activityManagerNative)
            val configuration = amn.javaClass.getMethod("getConfiguration").invoke(amn)
            val localeList = configuration.javaClass.getMethod("getLocales").invoke(configuration) as LocaleList
            // The set keeps insertion order and drops duplicates, so the requested locale goes
            // first and existing entries follow. For example, current [de, en] with "en" becomes
            // [en, de].
            val list = mutableSetOf<Locale>(l)
            for (i in 0 until localeList.size()) {
                list.add(localeList.get(i))
            }
            val setLocale = configuration.javaClass.getMethod("setLocales", LocaleList::class.java)
            setLocale.invoke(configuration, LocaleList(*list.toTypedArray()))
            // userSetLocale is a field read by reflection. If it is absent, the exception lands in
            // the catch below like any missing method.
            configuration.javaClass.getDeclaredField("userSetLocale").setBoolean(configuration, true)
            amn.javaClass.getMethod("updatePersistentConfiguration", Configuration::class.java)
                .invoke(amn, configuration)
            // Asks for a backup of the settings provider so the changed configuration is included
            // in it.
            BackupManager.dataChanged("com.android.providers.settings")
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e("[setLocale]: ${e.message}")
            // Every reflective or invoked failure maps to this code, not only a missing method.
            return Const.METHOD_NOT_FOUND
        }
        return Const.EXECUTE_COMPLETE
    }
    fun getCurrentLocale(): String {
        return Locale.getDefault().language
    }
    fun enableLocation(enabled: Boolean): Int {
        LogHelper.i("[enableLocation]: mode set $enabled")
        executeSetting(
                setting = "secure",
                type = "int",
                getResult = false,
                param = "location_mode",
                value = if(enabled) "3" else "0")
        return Const.EXECUTE_COMPLETE
    }
    fun changeLocationProviders(providers: Array<String>?): Int {
        // Null, empty or more than three providers are rejected before any setting is written.
        if (providers.isNullOrEmpty() || providers.size > 3) {
            return Const.LOCATION_PROVIDERS_SIZE_ERROR
        }
        // Clears every known provider with the "-name" form, then adds each requested one with
        // "+name". For example, ["gps"] removes all known providers and then sends "+gps".
        for (provider in locationProviders) {
            executeSetting(
                    setting = "secure",
                    type = "string",
                    getResult = false,
                    param = "location_providers_allowed",
                    value = "-$provider")
        }
        for (item in providers) {
            LogHelper.i("[changeLocationProviders]: set $item")
            executeSetting(
                    setting = "secure",
                    type = "string",
                    getResult = false,
                    param = "location_providers_allowed",
                    value = "+$item")
        }
        return Const.EXECUTE_COMPLETE
    }
    fun isLocationEnabled(): Boolean {
        return executeSetting(
                setting = "secure",
                type = "int",
                getResult = true,
                param = "location_mode").toInt() == 3
    }
    fun getLocationProviders(): String {
        return executeSetting(
                setting = "secure",
                type = "string",
                getResult = true,
                param = "location_providers_allowed")
    }
    fun enableWifi(enabled: Boolean): Int {
        LogHelper.i("[enableWifi]: set $enabled")
        wifiManager.isWifiEnabled = enabled
        return Const.EXECUTE_COMPLETE
    }
    fun addWifi(ssid: String, preSharedKey: String, isHidden: Boolean = false): Int {
        LogHelper.i("[addWifi]: add \"$ssid\"")
        // enableWifi returns without waiting, so Wi-Fi may still be starting when addNetwork runs.
        // The isWifiEnabled check below then only enables the network without connecting.
        if (wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLED || wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLING) {
            enableWifi(true)
        }
        val wifiConfig = WifiConfiguration()
        // Quoting marks SSID and key as text rather than hex, which WifiConfiguration requires.
        wifiConfig.SSID = "\"$ssid\""
        wifiConfig.preSharedKey = "\"${preSharedKey}\""
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN) // [WPA2]
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA) // [WPA]
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK) // [WPA2]
        wifiConfig.hiddenSSID = isHidden
        wifiConfig.priority = 1000
        val netId: Int = wifiManager.addNetwork(wifiConfig)
        // addNetwork returns -1 when the configuration is rejected. Nothing is enabled then, and
        // the returned code is unchanged.
        if (-1 != netId) {
            if (wifiManager.isWifiEnabled) {
                wifiManager.disconnect()
                // Passing true disables the other saved networks so this one is chosen on
                // reconnect.
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect()
            } else {
                wifiManager.enableNetwork(netId, false)
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    fun connectWifi(ssid: String?): Int {
        LogHelper.i("[connectWifi]: connect to $ssid")
        if (ssid.isNullOrEmpty()) {
            return Const.VALUE_IS_EMPTY
        }
        var isFind = false
        for (config in wifiManager.configuredNetworks) {
            // Configured SSIDs are stored in quotes, as addWifi writes them, so the caller must
            // pass the quoted form, e.g. "\"Office\"".
            if (config.SSID == ssid) {
                wifiManager.updateNetwork(config)
                wifiManager.disconnect()
                wifiManager.enableNetwork(config.networkId, true)
                wifiManager.reconnect()
                isFind = true
                break
            }
        }
        return if(isFind) Const.EXECUTE_COMPLETE else Const.NOT_FIND_WIFI_SSID
    }
    fun disconnectWifi(): Int {
        LogHelper.i("[disconnectWifi]: disconnect")
        wifiManager.disconnect()
        return Const.EXECUTE_COMPLETE
    }
    fun addWifi(ssid: String, isHidden: Boolean = false, proxy: WifiProxyModel? = null): Int {
        LogHelper.i("[addWifi]: add $ssid")
        if (wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLED || wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLING) {
            enableWifi(true)
        }
        val wifiConfig = WifiConfiguration()
        wifiConfig.SSID = "\"$ssid\""
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN) // [WPA2]
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA) // [WPA]
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK) // [WPA2]
        if (proxy?.useProxy == true) {
            // With a port, url is the proxy host and bypass the exclusion list. Without one, url
            // is treated as a PAC file location.
            if(proxy.port != null) {
                wifiConfig.setHttpProxy(ProxyInfo.buildDirectProxy(
                    proxy.url, proxy.port!!, proxy.bypass))
            } else {
                wifiConfig.setHttpProxy(ProxyInfo.buildPacProxy(
                    proxy.url?.let { Uri.parse(it) }))
            }
        }
        wifiConfig.hiddenSSID = isHidden
        wifiConfig.priority = 1000
        val netId: Int = wifiManager.addNetwork(wifiConfig)
        if (-1 != netId) {
            if (wifiManager.isWifiEnabled) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
            } else {
                wifiManager.enableNetwork(netId, false);
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    @Suppress("KotlinConstantConditions", "SupportAnnotationUsage")
    fun addWifi(
        ssid: String, allowedProtocols: IntArray?, allowedKeys: IntArray?,
        password: String?, isHidden: Boolean, proxy: WifiProxyModel? = null, eap: Int? = null,
        userCert: String? = null, caCert: String? = null, identity: String? = null): Int {
        LogHelper.i("[addWifi]: add $ssid")
        if (wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLED || wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLING) {
            enableWifi(true)
        }
        val wifiConfig = WifiConfiguration()
        wifiConfig.SSID = "\"$ssid\""
        wifiConfig.priority = 1000
        wifiConfig.hiddenSSID = isHidden
        if (password.isNullOrEmpty() && eap == null) {
            wifiConfig.preSharedKey = password
        }
        if (allowedProtocols != null && allowedProtocols.isNotEmpty()) {
            for (item in allowedProtocols) {
                wifiConfig.allowedProtocols.set(item)
            }
        }
        if (allowedKeys != null && allowedKeys.isNotEmpty()) {
            for (item in allowedKeys) {
                wifiConfig.allowedKeyManagement.set(item)
            }
        }
        if (eap != null) {
            wifiConfig.enterpriseConfig.setEapMethod(eap)
            // Certificate aliases and credentials are set only for TLS. Other EAP methods get just
            // the method.
            if (eap == WifiEnterpriseConfig.Eap.TLS) {
                try {
                    wifiConfig.enterpriseConfig.password = password
                    wifiConfig.enterpriseConfig.anonymousIdentity = null
                    wifiConfig.enterpriseConfig.identity = identity
                    // certificate aliases are set through hidden API methods
                    @SuppressLint("DiscouragedPrivateApi") val setCaCertAliases = WifiEnterpriseConfig::class.java.getMethod(
                            "setCaCertificateAliases", Array<String>::class.java)
                    @SuppressLint("DiscouragedPrivateApi") val setClientCertAlias = WifiEnterpriseConfig::class.java.getMethod(
                            "setClientCertificateAlias", String::class.java)
                    val certs = getCerts("ca", "wifi")
                    // Aliases are applied only when present in the list returned by getCerts.
                    if (!caCert.isNullOrEmpty() && certs?.contains(caCert) == true) {
                        setCaCertAliases.invoke(wifiConfig.enterpriseConfig, arrayOf(caCert))
                    }
                    if (!userCert.isNullOrEmpty() && certs?.contains(caCert) == true) {
                        setClientCertAlias.invoke(wifiConfig.enterpriseConfig, userCert)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure in TLS setup, including a missing hidden method, returns here
                    // before addNetwork, so no network is saved.
                    return Const.FILE_NOT_FOUND
                }
            }
        }
        if (proxy?.useProxy == true) {
            if(proxy.port != null) {
                wifiConfig.setHttpProxy(ProxyInfo.buildDirectProxy(
                    proxy.url, proxy.port!!, proxy.bypass))
            } else {
                wifiConfig.setHttpProxy(ProxyInfo.buildPacProxy(
                    proxy.url?.let { Uri.parse(it) }))
            }
        }
        wifiConfig.status = WifiConfiguration.Status.ENABLED
        val netId: Int = wifiManager.addNetwork(wifiConfig)
        if (-1 != netId) {
            if (wifiManager.isWifiEnabled) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
            } else {
                wifiManager.enableNetwork(netId, false);
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    fun addWifi(
        ssid: String, user: String, password: String, isHidden: Boolean,
        proxy: WifiProxyModel? = null): Int {
        LogHelper.i("[addWifi]: add $ssid")
        if (wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLED || wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLING) {
            enableWifi(true)
        }
        val wifiConfig = WifiConfiguration()
        wifiConfig.SSID = "\"$ssid\""
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP)
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X)
        if (proxy?.useProxy == true) {
            if(proxy.port != null) {
                wifiConfig.setHttpProxy(ProxyInfo.buildDirectProxy(
                        proxy.url, proxy.port!!, proxy.bypass))
            } else {
                wifiConfig.setHttpProxy(ProxyInfo.buildPacProxy(
                        proxy.url?.let { Uri.parse(it) }))
            }
        }
        // PEAP with no phase-2 method and no CA certificate. Only identity and password
        // authenticate.
        wifiConfig.enterpriseConfig.eapMethod = WifiEnterpriseConfig.Eap.PEAP
        wifiConfig.enterpriseConfig.phase2Method = WifiEnterpriseConfig.Phase2.NONE
        wifiConfig.enterpriseConfig.caCertificate = null
        wifiConfig.enterpriseConfig.anonymousIdentity = null
        wifiConfig.enterpriseConfig.identity = user
        wifiConfig.enterpriseConfig.password = password
        wifiConfig.priority = 1000
        wifiConfig.hiddenSSID = isHidden
        val netId: Int = wifiManager.addNetwork(wifiConfig)
        if (-1 != netId) {
            if (wifiManager.isWifiEnabled) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
            } else {
                wifiManager.enableNetwork(netId, false);
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    private fun getCertificateList(keyStoreType: String, filePath: String, password: String? = ""): WifiConfigUtils.CertificateBean {
        val bean = WifiConfigUtils.CertificateBean()
        val ks = KeyStore.getInstance(keyStoreType)
        // filePath is relative to externalStorage.
        val file = File(externalStorage, filePath)
        val inputStream = FileInputStream(file)
        try {
            // A keystore that fails to load is taken to be a single X.509 certificate file. The
            // catch then returns a bean holding only that certificate, with the file name as its
            // alias.
            ks.load(inputStream, password?.toCharArray())
        } catch (e: Exception) { // not a key store: read the file as a single X.509 certificate
            val factory = CertificateFactory.getInstance("X.509")
            val cert = factory.generateCertificate(FileInputStream(file)?.readBytes()?.let { ByteArrayInputStream(it) })
            bean.addAlias(file.name)
            bean.addCaCert(cert as X509Certificate)
            return bean
        }
        val aliases = ks.aliases()
        while (aliases.hasMoreElements()) {
            val element: String = aliases.nextElement()
            val key = ks.getKey(element, password?.toCharArray()) as PrivateKey
            bean.addAlias(element)
            bean.addKey(key)
            val certificateChain: Array<Certificate?>? = ks.getCertificateChain(element)
            if (!certificateChain.isNullOrEmpty()) {
                for (cert in certificateChain) {
                    val x509Cert = cert as X509Certificate
                    // basicConstraints is -1 for end-entity certificates and the allowed path
                    // length for CAs. So only CAs with path length 1 or more reach the CA list,
                    // and a CA with path length 0 is filed as a client certificate.
                    if (x509Cert.basicConstraints > 0) {
                        bean.addCaCert(x509Cert)
                    } else {
                        bean.addClientCert(x509Cert)
                    }
                }
            }
        }
        inputStream.close()
        return bean
    }
}
