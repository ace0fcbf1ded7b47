package rs.device.configurator.settings

class SettingObject(private val content: String) {
    private val regex = Regex("")
    private fun get(startChar: Char? = null, endChars: CharArray, name: String? = null): Any? {
        var startIndex: Int
        val endIndex: Int
        if (name != null && startChar != null) {
            if (!content.contains(name, true)) return null
            startIndex = content.indexOf(startChar, content.indexOf(name, startIndex = 0, ignoreCase = true))
            ++startIndex
        } else startIndex = if (startChar != null) content.indexOf(startChar, startIndex = 0) + 1 else 0
        var newLineIndex = -1
        for (endChar in endChars) {
            newLineIndex = content.indexOf(endChar, startIndex = startIndex + 1)
            if (newLineIndex != -1) break
        }
        if (-1 == newLineIndex) return null
        endIndex = newLineIndex
        if (startIndex == -1 || endIndex == -1 ) return null
        val result = content.substring(startIndex, endIndex)
        if (result[0] == '"' && result[result.lastIndex] != '"' && result[result.lastIndex] == '"' && result[0] != '"') return null
        return result
    }

    fun getString(): String? {
        val name = get(startChar = '"', endChars = charArrayOf())
        return name?.toString()
    }

    fun getString(name: String): String? {
        return get(startChar = '"', endChars = charArrayOf(), name = name)?.toString()
    }

    fun getBoolean(): Boolean? {
        val booleanStatus = get(startChar = '=', endChars = charArrayOf())?.toString()
        val status = booleanStatus?.replace(regex, "")
        if (status == "true" || status == "false")
            return status.equals("true")
        return null
    }

    fun getBoolean(name: String): Boolean? {
        val status = get(startChar = '=', endChars = charArrayOf(), name = name)?.toString()?.replace(regex, "")?.lowercase()
        if (status == "true" || status == "false")
            return status.equals("true")
        return null
    }

    fun getInt(name: String): Int? {
        val status = get(startChar = '=', endChars = charArrayOf(',', '"'), name = name)?.toString()
        var number: Int? = null
        try {
            var reader: String? = null
            status?.let {
                reader = status.substring(startIndex = 0, endIndex = status.length)
            }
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
        val getValue = get(startChar = '.', endChars = charArrayOf())?.toString()
        getValue?.let { return SettingObject(it) }
        return null
    }

    fun getName():String? {
        var getValue = get(startChar = null, endChars = charArrayOf('.', '='))?.toString()
        if (getValue?.contains('\'') == true ||
            getValue?.contains('"') == true ||
            getValue?.contains("=") == true) {
            getValue = get(startChar = null, endChars = charArrayOf())?.toString()
        }
        getValue?.let { return it.lowercase() }
        return null
    }

    fun getData(): String {
        return content
    }
}
