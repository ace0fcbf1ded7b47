/*
 * Installs certificates and private keys into Android keystores, lists one namespace's aliases,
 * and removes entries either by alias or by the organization in an issuer name. KeyChain service
 * methods and a conscrypt TrustedCertificateStore are reached by reflection. init creates the
 * trusted store, fixes the namespace parameter and calls start(). run() fills keyChainService and
 * the Method fields, which stay null if a lookup fails, so any ?.invoke on them is then skipped.
 * keyStoreAndroid serves both the default store and the namespace, so each method loads it with
 * null or keyStoreParameter right before reading or writing it.
 */
package app.keychain

import android.content.Context
import android.net.Uri
import android.security.KeyChain
import android.security.keystore2.AndroidKeyStoreLoadStoreParameter
import android.util.Log
import android.webkit.MimeTypeMap

import app.settings.Logger

import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.x509.BasicConstraints

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Method
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Enumeration

class KeyStoreInstaller constructor(ctx: Context) : CertificateStore(ctx) {

    /**
     * Load parameter that selects the keystore namespace; passing it to keyStoreAndroid.load
     * switches that store from the default one to the namespace.
     */
    val keyStoreParameter: AndroidKeyStoreLoadStoreParameter
    /**
     * This and the next three fields are filled by run(); each stays null until then, or for good
     * if its reflective lookup fails.
     */
    var installCaCertificateMethod: Method? = null
    var getCertificateAliasMethod: Method? = null
    var setUserSelectableMethod: Method? = null
    var deleteCaCertificateMethod : Method? = null
    /**
     * Service object from the KeyChain connection, set in run(); reading it before that throws,
     * except where a safe call on a null Method skips evaluating it.
     */
    lateinit var keyChainService: Any
    lateinit var trustedCertificateStore: Any

    init {
        trustedCertificateStore = Class.forName("com.android.org.conscrypt.TrustedCertificateStore").newInstance()
        // keystore namespace id
        keyStoreParameter = AndroidKeyStoreLoadStoreParameter(102)
        start()
    }

    /**
     * Removes in two ways. Any CA certificate whose issuer organization equals alias is deleted
     * through the KeyChain service, scanning the CA store, the default Android store and the
     * namespace. Then an entry named alias is deleted directly from each store. The first two
     * scans are outside any try, so a failing load or cast there propagates to the caller.
     */
    override fun remove(alias: String) {
        // user ca
        keyStoreCa.load(null)
        val caAliases: Enumeration<*> = keyStoreCa.aliases()
        while (caAliases.hasMoreElements()) {
            val aliasCa: String = caAliases.nextElement() as String
            val certificate: X509Certificate = keyStoreCa.getCertificate(aliasCa) as X509Certificate
            val issuerName: String = certificate.issuerDN.name
            val startIndex : Int = issuerName.indexOf("O=", 0, false)
            val endIndex : Int = issuerName.indexOf(",", startIndex, false).let { if (it == -1) issuerName.length else it }
            // With no "O=" startIndex is -1, and this check skips the certificate. The organization
            // ends at the next ',' or, as the last attribute, at the end of the name.
            if (startIndex != -1) {
                // Example: for issuer "CN=Root, O=Acme, C=US", startIndex is 9 and endIndex 15, so
                // substring(11, 15) gives "Acme", compared exactly with alias.
                val organization = issuerName.substring(startIndex + 2, endIndex)
                if (organization == alias) {
                    // The store's own alias for the certificate, not the organization, is what
                    // deleteCaCertificate receives.
                    deleteCaCertificateMethod?.invoke(keyChainService, aliasCa)
                }
            }
        }

        // android ca
        keyStoreAndroid.load(null)
        val androidAliases: Enumeration<*> = keyStoreAndroid.aliases()
        while (androidAliases.hasMoreElements()) {
            val aliasCa: String = androidAliases.nextElement() as String
            val certificate: X509Certificate = keyStoreAndroid.getCertificate(aliasCa) as X509Certificate
            val issuerName: String = certificate.issuerDN.name
            val startIndex : Int = issuerName.indexOf("O=", 0, false)
            val endIndex : Int = issuerName.indexOf(",", startIndex, false).let { if (it == -1) issuerName.length else it }
            if (startIndex != -1) {
                val organization = issuerName.substring(startIndex + 2, endIndex)
                if (organization == alias) {
                    deleteCaCertificateMethod?.invoke(keyChainService, aliasCa)
                }
            }
        }

        // keyparameter
        try {
            // The namespace scan is wrapped so that a failure loading or reading the namespace
            // skips only this step.
            keyStoreAndroid.load(keyStoreParameter)
            val namespaceAliases: Enumeration<*> = keyStoreAndroid.aliases()
            while (namespaceAliases.hasMoreElements()) {
                val aliasCa: String = namespaceAliases.nextElement() as String
                val certificate: X509Certificate = keyStoreAndroid.getCertificate(aliasCa) as X509Certificate
                val issuerName: String = certificate.issuerDN.name
                val startIndex: Int = issuerName.indexOf("O=", 0, false)
                val endIndex: Int = issuerName.indexOf(",", startIndex, false).let { if (it == -1) issuerName.length else it }
                if (startIndex != -1) {
                    val organization = issuerName.substring(startIndex + 2, endIndex)
                    if (organization == alias) {
                        deleteCaCertificateMethod?.invoke(keyChainService, aliasCa)
                    }
                }
            }
        } catch (_: java.lang.Exception) {}

        // Each delete has its own try, so a missing entry or a failure in one store does not stop
        // the others.
        try {
            keyStoreCa.deleteEntry(alias)
        } catch (_ : Exception) {}
        try {
            keyStoreAndroid.deleteEntry(alias)
        } catch(_ : Exception) {}
        // keyStoreAndroid was last loaded with the namespace; the default store is loaded for its
        // own delete.
        try {
            keyStoreAndroid.load(null)
            keyStoreAndroid.deleteEntry(alias)
        } catch(_ : Exception) {}

    }

    /**
     * Lists only the namespace's aliases and leaves keyStoreAndroid loaded with the namespace for
     * later calls.
     */
    override fun aliases(): Array<String> {
        val aliases = ArrayList<String>()
        keyStoreAndroid.load(keyStoreParameter)
        val enumeration: Enumeration<String> = keyStoreAndroid.aliases()
        while (enumeration.hasMoreElements()) {
            aliases.add(enumeration.nextElement())
        }
        return aliases.toTypedArray()
    }

    /**
     * Returns false when the file yields no entry or any step throws. A rejected certificate or an
     * unmatched type only logs a warning and still returns true. The store type comes from the
     * file's extension: extension to MIME type through MimeTypeMap, then MIME type to store type
     * through typeMap, with "unknown" when the first two steps have no answer.
     */
    override fun install(cert: File, requestedCertificateScope: CertificateScope, alias: String, password: CharArray?): Boolean {
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(cert).toString())
        val mimetype: String = if (fileExtension == null) "unknown" else MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension) ?: "unknown"
        val storeType = typeMap[mimetype]
        Logger.info("[KeyStore2]: put cert type: ${requestedCertificateScope.name}, alias: $alias, target type: $storeType, path: ${cert.absolutePath} ")
        try {
            // A PKCS12 file is read as a key entry only when a password is given; anything else,
            // including PKCS12 without a password, is parsed as a single X.509 certificate.
            val entry: Any? = if (storeType == "PKCS12" && password != null) {
                loadPkcs12Entry(cert, password, alias)
            } else {
                try {
                    val certificateFactory = CertificateFactory.getInstance("X.509")
                    // A parse failure is printed and yields null, so install returns false.
                    certificateFactory.generateCertificate(ByteArrayInputStream(FileInputStream(cert).readBytes()))
                } catch (c: Exception) {
                    c.printStackTrace()
                    null
                }
            }

            // A file that yields no entry installs nothing and returns false.
            if (entry == null)
                return false

            // The scope picks the target: USER goes through the KeyChain service and the default
            // store, SYSTEM writes to the default store, and KEYSTORE writes to the namespace.
            when (requestedCertificateScope) {
                CertificateScope.USER -> {
                    if (storeType == certType) {
                        // Only certificates whose basic constraints mark them as a CA are
                        // installed; others are logged and skipped.
                        if (isCaCertificate(entry as X509Certificate)) {
                            // The certificate is stored twice: through the KeyChain service as a
                            // user CA, then into the default store under the caller's alias.
                            installCertificate(entry)
                            keyStoreAndroid.load(null)
                            keyStoreAndroid.setCertificateEntry(alias, entry)
                        } else {
                            Logger.warn("[Keystore2]: Private key required to install a certificate")
                        }
                    } else {
                        Logger.warn("[Keystore2]: The file does not fit")
                    }
                }
                CertificateScope.SYSTEM -> {
                    when (storeType) {
                        certType -> {
                            if (isCaCertificate(entry as X509Certificate)) {
                                keyStoreAndroid.load(null)
                                keyStoreAndroid.setCertificateEntry(alias, entry)
                            } else {
                                Logger.warn("[Keystore2]: Private key required to install a certificate")
                            }
                        }
                        keyType -> {
                            // With keyType but no password the entry is an X509Certificate, so
                            // this cast throws and install returns false.
                            val entryAlias: String? = (entry as PrivateKeyData).alias
                            val privateKeyEntry: KeyStore.PrivateKeyEntry = entry.entry
                            val certificateChain = privateKeyEntry.certificateChain
                            // Without an alias from the PKCS12 entry, the name is the trusted
                            // store's alias for the first certificate in the chain, or "Unknown".
                            val keyAlias: String = entryAlias ?: certificateAlias(certificateChain[0])
                            keyStoreAndroid.load(null)
                            // The key is stored with a null password, together with the whole
                            // chain from the file.
                            keyStoreAndroid.setKeyEntry(keyAlias, privateKeyEntry.privateKey, null, certificateChain)
                        }
                    }
                }
                CertificateScope.KEYSTORE -> {
                    when (storeType) {
                        certType -> {
                            if (isCaCertificate(entry as X509Certificate)) {
                                // Same as the SYSTEM case, but written to the namespace instead of
                                // the default store.
                                keyStoreAndroid.load(keyStoreParameter)
                                keyStoreAndroid.setCertificateEntry(alias, entry)
                            } else {
                                Log.e("ZZ", "Private key required to install a certificate")
                            }
                        }
                        keyType -> {
                            val entryAlias: String? = (entry as PrivateKeyData).alias
                            val privateKeyEntry: KeyStore.PrivateKeyEntry = entry.entry
                            val certificateChain: Array<Certificate> = privateKeyEntry.certificateChain
                            val keyAlias: String = entryAlias ?: certificateAlias(certificateChain[0])
                            keyStoreAndroid.load(keyStoreParameter)
                            keyStoreAndroid.setKeyEntry(keyAlias, privateKeyEntry.privateKey, null, certificateChain)
                        }
                    }
                }
                else -> {
                    Logger.warn("[Keystore2]: unknown mime type! $mimetype")
                }
            }
        } catch (c: Exception) {
            c.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Returns the first alias that is a key entry holding a PrivateKeyEntry, opened with the same
     * password as the file. Non-key entries are logged and skipped; an empty file, no match or any
     * exception gives null. A non-empty alias argument replaces the file's own alias: with alias
     * "" and file alias "mykey", the result carries "mykey".
     */
    fun loadPkcs12Entry(cert: File, password: CharArray, alias: String): PrivateKeyData? {
        try {
            // pkcs12KeyStore is shared, so each call reloads it and replaces the previous file's
            // contents.
            val keyStore = pkcs12KeyStore
            keyStore.load(cert.inputStream(), password)
            val enumeration = keyStore.aliases()
            // This check only decides whether to log an empty file; the loop alone would behave
            // the same.
            if (enumeration.hasMoreElements()) {
                while (enumeration.hasMoreElements()) {
                    val extractedAlias = enumeration.nextElement() as String
                    if (keyStore.isKeyEntry(extractedAlias)) {
                        val passwordProtection = KeyStore.PasswordProtection(password)
                        val entry = keyStore.getEntry(extractedAlias, passwordProtection)
                        Logger.info("[KeyStore2]: extracted alias = $extractedAlias")
                        when (entry) {
                            is KeyStore.PrivateKeyEntry -> {
                                return PrivateKeyData(entry, alias.ifEmpty { extractedAlias })
                            }
                        }
                    } else {
                        Logger.warn("[KeyStore2]: Skip non-key entry, alias = $extractedAlias")
                    }
                }
            } else {
                Logger.warn("[KeyStore2]: file pkcs12 has no elements!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun isCaCertificate(x509Certificate: X509Certificate?): Boolean {
        return x509Certificate?.let {
            x509Certificate.getExtensionValue("2.5.29.19")?.let { value ->
                try {
                    val octetString = ASN1InputStream(value).readObject() as DEROctetString
                    val sequence = ASN1InputStream(octetString.octets).readObject() as ASN1Sequence
                    val basicConstraints = BasicConstraints.getInstance(sequence)
                    basicConstraints.isCA
                } catch (_: Exception) {
                    false
                }
            }
        } ?: false
    }

    /**
     * Binds to the KeyChain service through KeyChain.bind(Context) by reflection, then looks up
     * the service and trusted-store methods used elsewhere. Any failure is printed and leaves
     * every field after the failing lookup unset.
     */
    override fun run() {
        try {
            val bind = KeyChain::class.java.getMethod("bind", Context::class.java)
            val connection = bind.invoke(KeyChain(), context)
            val getService = connection.javaClass.getMethod("getService")
            // !! turns a null service into an exception, caught below, before any Method is looked
            // up.
            keyChainService = getService.invoke(connection)!!
            installCaCertificateMethod = keyChainService.javaClass.getMethod(
                    "installCaCertificate", ByteArray::class.java)
            getCertificateAliasMethod = trustedCertificateStore.javaClass.getMethod(
                    "getCertificateAlias", Certificate::class.java)
            setUserSelectableMethod = keyChainService.javaClass.getMethod(
                    "setUserSelectable", String::class.java, Boolean::class.javaPrimitiveType)
            deleteCaCertificateMethod = keyChainService.javaClass.getMethod(
                "deleteCaCertificate", String::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Falls back to "Unknown" when the lookup method is missing, throws or returns null, since
     * each of these makes the cast to String fail.
     */
    fun certificateAlias(certificate: Certificate): String {
        return try {
            getCertificateAliasMethod?.invoke(trustedCertificateStore, certificate) as String
        } catch (e: Exception) {
            "Unknown"
        }
    }

    /**
     * Installs the DER bytes as a CA through the KeyChain service, then looks the certificate up
     * in the trusted store to mark it user-selectable. If no alias is found, that step is skipped.
     */
    fun installCertificate(certificate: Certificate) {
        installCaCertificateMethod?.invoke(keyChainService, certificate.encoded)
        val alias = getCertificateAliasMethod?.invoke(trustedCertificateStore, certificate) as String?
        alias?.let {
            setUserSelectableMethod?.invoke(keyChainService, alias, true)
        }
    }
}
