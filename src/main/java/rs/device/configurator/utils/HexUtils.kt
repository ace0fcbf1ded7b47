/*
 * Renders bytes as lowercase hex, each followed by a space.
 */
package rs.device.configurator.utils

class HexUtils {

    companion object {
        fun toHexString(byteArray: ByteArray): String {
            val sb = StringBuilder()
            for (i in 0 until byteArray.size) {
                // No zero padding: 10 gives "a ", and -1 gives "ff ".
                sb.append(String.format("%x ", byteArray[i]))
            }
            return sb.toString()
        }

    }

}
