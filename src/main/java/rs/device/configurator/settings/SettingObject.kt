/*
 * Reads values from one setting text: a name, then '.' for a child setting or '=' for a value,
 * with named fields as name=value in a bracketed, comma-separated list. Each getter asks get for
 * the text between a start character and an end character, then converts it, turning a failed
 * conversion into null. Child settings are wrapped as new SettingObjects and read the same way.
 */
package rs.device.configurator.settings

class SettingObject(private val content: String) {
    private val regex = Regex("")
    /**
     * Without a name the search starts at index 0, so unnamed getters read the first occurrence of
     * their start character. In wifi[ssid="Home",hidden=true], the name ssid puts from at its '=',
     * the quote puts startIndex two past it, and the next quote ends the value Home.
     */
    private fun get(startChar: Char? = null, endChars: CharArray, name: String? = null): Any? {
        // A named field is `name=value` inside a bracketed list; from is the index of its '='.
        val from = if (name == null) 0
            else Regex("[\\[,]${Regex.escape(name)}=", RegexOption.IGNORE_CASE).find(content)?.range?.last ?: return null
        val startIndex = if (startChar != null) content.indexOf(startChar, from) + 1 else 0
        // Without endChars a quoted value ends at its closing quote, any other at ',', ']' or ';'.
        val endIndex = content.indexOfAny(endChars.takeIf { it.isNotEmpty() }
            ?: if (startChar == '"') charArrayOf('"') else charArrayOf(',', ']', ';'), startIndex)
        // A missing start character, a named value that is not right after its '=', or no end: null.
        if (startChar != null && startIndex == 0 || name != null && startIndex > from + 2 || endIndex == -1) return null
        return content.substring(startIndex, endIndex)
    }

    fun getString(): String? {
        // Returns the text between the first two double quotes.
        val name = get(startChar = '"', endChars = charArrayOf())
        return name?.toString()
    }

    fun getString(name: String): String? {
        return get(startChar = '"', endChars = charArrayOf(), name = name)?.toString()
    }

    fun getBoolean(): Boolean? {
        // Reads after the first '=' up to ',', ']' or ';'; unlike the named variant this check is
        // case-sensitive, so True gives null.
        val booleanStatus = get(startChar = '=', endChars = charArrayOf())?.toString()
        val status = booleanStatus?.replace(regex, "")
        if (status == "true" || status == "false")
            return status.equals("true")
        return null
    }

    fun getBoolean(name: String): Boolean? {
        // Lowercased first, so TRUE and True count; text such as yes or 1 gives null.
        val status = get(startChar = '=', endChars = charArrayOf(), name = name)?.toString()?.replace(regex, "")?.lowercase()
        if (status == "true" || status == "false")
            return status.equals("true")
        return null
    }

    fun getInt(name: String): Int? {
        val status = get(startChar = '=', endChars = charArrayOf(), name = name)?.toString()
        var number: Int? = null
        try {
            var reader: String? = null
            status?.let {
                reader = status.substring(startIndex = 0, endIndex = status.length)
            }
            // Non-numeric, space-padded or out-of-range text such as 3000000000 makes toInt throw,
            // which is caught and leaves null.
            reader?.let { number = reader!!.toInt() }
        } catch (ex: Exception) { }
        return number
    }

    fun getInt(): Int? {
        val status = get(startChar = '=', endChars = charArrayOf())?.toString()
        var number: Int? = null
        try {
            status?.let { number = status.toInt() }
        } catch (ex: Exception) { }
        return number
    }

    fun getFloat(): Float? {
        val status = get(startChar = '=', endChars = charArrayOf())?.toString()
        var number: Float? = null
        try {
            status?.let { number = status.toFloat() }
        } catch (ex: Exception) { }
        return number
    }

    fun getLong(): Long? {
        val status = get(startChar = '=', endChars = charArrayOf())?.toString()
        var number: Long? = null
        try {
            status?.let { number = status.toLong() }
        } catch (ex: Exception) { }
        return number
    }

    fun getChildSetting(): SettingObject? {
        // For wifi.enabled=true; the child content is enabled=true, whose getName gives enabled
        // and getBoolean gives true.
        val value = get(startChar = '.', endChars = charArrayOf())?.toString()
        value?.let { return SettingObject(it) }
        return null
    }

    fun getName():String? {
        // The name runs from index 0 to the first '.' or '=', and is null if neither occurs; a
        // quote in it switches to the text before the first ',', ']' or ';'. The result is
        // lowercased.
        var value = get(startChar = null, endChars = charArrayOf('.', '='))?.toString()
        if (value?.contains('\'') == true ||
            value?.contains('"') == true ||
            value?.contains("=") == true) {
            value = get(startChar = null, endChars = charArrayOf())?.toString()
        }
        value?.let { return it.lowercase() }
        return null
    }

    fun getData(): String {
        return content
    }
}
