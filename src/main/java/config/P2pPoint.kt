/*
 * Keeps every entry in one growing text: each put appends a line, and each get searches the text
 * as it stands, so a key written twice reads back its first value.
 */
package config

/**
 * Key-value text in the settings-script form `key=value;`, one entry a line. Built up with the
 * put calls (a `#!DeviceConfig` script, or the clone-device QR code) and read back with the get
 * calls. Null values are left out; quoted values are read without their quotes.
 */
class P2pPoint(var text: String) {

    fun putBoolean(key: String, value: Boolean?) = put(key, value)

    fun putInt(key: String, value: Int?) = put(key, value)

    fun putLong(key: String, value: Long?) = put(key, value)

    /** A map is written as `[name = value, ...]`, its strings quoted. */
    fun putString(key: String, value: Any?) = put(key, when (value) {
        // Any value other than a map is quoted, numbers too, so 5 is written as "5"; a null value
        // adds no line.
        null -> null
        is Map<*, *> -> value.entries.joinToString(", ", "[", "]") { (k, v) -> "$k = ${if (v is String) "\"$v\"" else v}" }
        else -> "\"$value\""
    })

    /** Writes the value in quotes when [quoted], else as it is. */
    fun putFlagged(key: String, value: String?, quoted: Boolean) = put(key, if (quoted && value != null) "\"$value\"" else value)

    private fun put(key: String, value: Any?) {
        if (value != null) text += "$key=$value;\n"
    }

    /**
     * A key counts only at the start of the text or after a semicolon or whitespace, so ID never
     * matches inside SSID=. SSID="Net"; reads back as Net, and PORT=8988; reads back as 8988 after
     * trimming.
     */
    fun getString(key: String): String? =
        Regex("(?:^|[;\\s])${Regex.escape(key)}=(\"([^\"]*)\"|[^;\\n]*)").find(text)?.groupValues
            ?.let { if (it[1].startsWith("\"")) it[2] else it[1].trim() }

    fun getInt(key: String): Int? = getString(key)?.toIntOrNull()
}
