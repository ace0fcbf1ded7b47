/*
 * Reaches the platform's hidden android.security.KeyStore singleton and
 * android.security.Credentials class through reflection. The companion's init block looks up both
 * objects and all five Method handles once, when the companion is first used. If any class or
 * method is missing, the failure happens there and no method of the companion can be used. Each
 * public method then forwards its arguments to its handle and casts the result.
 */
package rs.device.configurator.data

import android.annotation.SuppressLint
import java.lang.reflect.Method
import java.security.cert.Certificate

@SuppressLint("PrivateApi")
class KeyStoreService {

    companion object {
        private val keyStore: Any
        private val credential: Any
        private val putReflection: Method
        private val getReflection: Method
        private val importKeyReflection: Method
        private val listReflection: Method
        private val convertToPemReflection: Method

        init {
            // getInstance is static, so it is invoked with a null receiver.
            keyStore = Class
                .forName("android.security.KeyStore")
                .getMethod("getInstance")
                .invoke(null)

            credential = Class
                .forName("android.security.Credentials")
                .newInstance()

            putReflection = keyStore
                .javaClass
                .getMethod(
                    "put",
                    String::class.java,
                    ByteArray::class.java,
                    Int::class.java,
                    Int::class.java
                )

            getReflection = keyStore
                .javaClass
                .getMethod("get", String::class.java)

            importKeyReflection = keyStore
                .javaClass
                .getMethod("importKey", String::class.java,
                    ByteArray::class.java, Int::class.java, Int::class.java)

            listReflection = keyStore.javaClass
                .getMethod("list", String::class.java, Int::class.java)

            convertToPemReflection = credential
                .javaClass
                .getMethod("convertToPem", Array<Certificate>::class.java)
        }

        fun put(name: String, pemByteArray: ByteArray, uid: Int, flags: Int) {
            putReflection.invoke(keyStore, name, pemByteArray, uid, flags)
        }

        fun get(key: String): ByteArray? {
            // The nullable cast lets a null result from the keystore come back as null instead of
            // throwing.
            return getReflection.invoke(keyStore, key) as ByteArray?
        }

        fun importKey(name: String, key: ByteArray, uid: Int, flags: Int) {
            importKeyReflection.invoke(keyStore, name, key, uid, flags)
        }

        fun convertToPem(objects: Array<Certificate>): ByteArray {
            // The certificate array is passed without the spread operator. It therefore reaches
            // convertToPem as its single array parameter rather than as separate arguments.
            return convertToPemReflection.invoke(credential, objects) as ByteArray
        }

        fun list(prefix: String, uid: Int): Array<String> {
            return listReflection.invoke(keyStore, prefix, uid) as Array<String>
        }

        fun getKeyStore(): Any {
            return keyStore
        }
    }
}
