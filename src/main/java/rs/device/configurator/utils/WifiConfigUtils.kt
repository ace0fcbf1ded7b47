/*
 * Gathers CA and client X509 certificates, aliases and one private key into a holder that is
 * filled through its add methods and read through its read-only properties.
 */
package rs.device.configurator.utils

import java.security.PrivateKey
import java.security.cert.X509Certificate

class WifiConfigUtils {
    class CertificateBean {

        private val mutableCaCertificates: MutableList<X509Certificate> = mutableListOf()
        /**
         * Returns the backing list typed as read-only, so later additions show through a reference
         * taken earlier.
         */
        val caCertificates: List<X509Certificate>
            get() = mutableCaCertificates

        private val mutableClientCertificates: MutableList<X509Certificate> = mutableListOf()
        val clientCertificates: List<X509Certificate>
            get() = mutableClientCertificates

        private val mutableAliases: MutableList<String> = mutableListOf()
        /**
         * Unlike the certificate lists, this returns a copy, so later addAlias calls do not change
         * it.
         */
        val aliases: List<String>
            get() = mutableAliases.toList()

        private var privateKey: PrivateKey? = null
        val key: PrivateKey?
            get() = privateKey

        fun addCaCert(caCert: X509Certificate) {
            mutableCaCertificates.add(caCert)
        }

        fun addClientCert(clientCert: X509Certificate) {
            mutableClientCertificates.add(clientCert)
        }

        fun addAlias(alias: String) {
            mutableAliases.add(alias)
        }

        /**
         * Only one key is held; a later call replaces the earlier key.
         */
        fun addKey(key: PrivateKey) {
            this.privateKey = key
        }
    }
}
