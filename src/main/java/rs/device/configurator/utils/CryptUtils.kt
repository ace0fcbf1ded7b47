/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. The context overloads read the key string from PreferencesUtils and use its
 * UTF-8 bytes both as the AES key and as the IV, so a value from encrypt(context, data) decrypts
 * only with the same stored key.
 */
package rs.device.configurator.utils

import android.content.Context
import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class CryptUtils {

    companion object {

        /**
         * Any failure, including a bad key length, malformed Base64 or wrong padding, yields an
         * empty string, so callers cannot tell a failure from an empty plaintext.
         */
        fun decrypt(context: Context, data: String): String {
            return try {
                val secretKey = PreferencesUtils.getSecretKey(context)
                // The IV must be exactly 16 bytes and the key 16, 24 or 32 bytes, so only a
                // 16-byte key string works for both, such as 16 ASCII characters giving AES-128.
                val iv = IvParameterSpec(secretKey.toByteArray(Charsets.UTF_8))
                val key = SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), "AES")


                val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
                cipher.init(Cipher.DECRYPT_MODE, key, iv)

                String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), Charsets.UTF_8)
            } catch (e: Exception) {
                ""
            }
        }

        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        fun encrypt(context: Context, data: String): String {
            val secretKey = PreferencesUtils.getSecretKey(context)
            return encrypt(secretKey, secretKey, data)
        }

        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        fun encrypt(key: String, vector: String, data: String): String {
            val secretKeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
            val ivSpec = IvParameterSpec(vector.toByteArray(Charsets.UTF_8))
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")

            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec)

            // Base64.DEFAULT wraps long output and ends it with a newline; a 5-byte input pads to
            // one 16-byte block, which becomes 24 Base64 characters.
            return Base64.encodeToString(cipher.doFinal(data.toByteArray(Charsets.UTF_8)), Base64.DEFAULT)
        }
    }

}
