/*
 * Turns a settings script into a list of normalized command lines, or null when it cannot be used.
 * Input without the header marker is decrypted first and parsed again. Next come the marker
 * removal and a password block check when locking is on. The text is then split into non-blank
 * lines, with white space outside quotes and anything after the first unquoted ';' dropped. '//'
 * lines are removed, and the whole script is rejected if any other line lacks a closing ';'.
 */
package rs.device.configurator.settings

import android.content.Context
import rs.device.configurator.utils.CryptUtils
import rs.device.configurator.utils.LogHelper
import rs.device.configurator.utils.PreferencesUtils

class SettingParser
{
    // Needs a non-null context; without one it returns null at once. With isDecrypted true the
    // text is parsed as plain even without the header. An empty result, such as a script of only
    // comment lines, also gives null.
    fun parse(data: String, context: Context? = null, isDecrypted: Boolean = false): MutableList<String>?
    {
        context?.let {
            if (!data.startsWith("#!DeviceConfig") && !isDecrypted)
            {
                try
                {
                    val decrypted = CryptUtils.decrypt(context, data)
                    // The decrypted text goes through parse again, so it meets the same header,
                    // password and line checks; a decrypt exception or a result without the header
                    // ends in null.
                    if (decrypted.contains("#!DeviceConfig"))
                    {
                        return parse(decrypted, context, isDecrypted = false)
                    }
                } catch (e: Exception)
                {
                }
                return null
            } else
            {
                LogHelper.d("[Settings]: \n$data")

                //Проверяем и удаляем начальную метку файла настроек в случае ее присутствия
                var noStartElementData = data.replace("#!DeviceConfig", "").trimStart()

                // With the lock setting on, the script must open with a block such as ["abc"]
                // whose quoted text equals the stored lock password; for ["abc"] a=1; what remains
                // after the block is " a=1;".
                if (PreferencesUtils.getLockSetting(it))
                {
                    // The password block must come first, on the header's line or the next.
                    if (noStartElementData.startsWith("["))
                    {
                        val openBeginBracket = noStartElementData.indexOf("[")
                        val closeEndBracket = noStartElementData.indexOf("]")
                        if (openBeginBracket < 0 || closeEndBracket <= 0)
                        {
                            LogHelper.e("[Parser]: Error parse line #1")
                            return null
                        }

                        val beginPass = noStartElementData.indexOf("\"", openBeginBracket)

                        val endPass = noStartElementData.indexOf("\"", beginPass + 1)

                        // The '[' is at index 0, so a quote can never sit at 0; a value of 0 or
                        // less here means a quote was not found.
                        if (beginPass <= 0 || endPass <= 0)
                        {
                            LogHelper.e("[Parser]: Error parse line #1")
                            return null
                        }

                        val parsePassword = noStartElementData.substring(beginPass + 1..<endPass)
                        if (parsePassword != PreferencesUtils.getLockPassword(it))
                        {
                            LogHelper.e("[Parser]: The settings password is incorrect! \"$parsePassword\"")
                            return null
                        }

                        // Searching for ']' from the closing quote means a ']' inside the password
                        // does not end the block early.
                        val endBlock = noStartElementData.indexOf("]", endPass)

                        noStartElementData =
                            noStartElementData.substring(IntRange(endBlock + 1, noStartElementData.lastIndex))
                    } else
                    {
                        LogHelper.e("[Parser]: Password block not specified!")
                        return null
                    }
                }
                //разделка скрипта настроек на строки
                var commandLines = noStartElementData.split("\n").filter { it.isNotBlank() }

                //Подгонка строк к общему виду:
                //удаляем все пробелы между именем и знаком присвоения, значение в кавычках не трогаем
                commandLines = commandLines.map {
                    // Example: key = "a b"; // c becomes key="a b"; because white space outside
                    // quotes is dropped and the line ends at its first ';' outside quotes.
                    val line = it.replace("\\s(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)".toRegex(), "")
                    "^(?:[^\";]|\"[^\"]*\")*;".toRegex().find(line)?.value ?: line
                }

                // Relies on map returning a mutable ArrayList, which lets the iterator below
                // remove comment lines in place.
                val mutableLines = commandLines as MutableList<String>
                val lineIterator = mutableLines.iterator()
                var lineNum = 2
                while (lineIterator.hasNext())
                {
                    val checkLine = lineIterator.next()
                    // White space has been stripped, so an indented comment still starts with '//'
                    // here.
                    when (checkLine.startsWith("//"))
                    {
                        true -> lineIterator.remove()
                        else                                                              ->
                        {
                            when (checkLine.endsWith(";"))
                            {
                                false ->
                                {
                                    // checkLine cannot be empty here, since blank lines were
                                    // filtered out and removing white space leaves at least one
                                    // character for last().
                                    val error = "[Parser]: Unexpected end of function! " + "Line #$lineNum \"${checkLine}\". Last symbol is \"${checkLine.last()}\""
                                    LogHelper.e(error)
                                    return null
                                }
                                true -> {}
                            }
                        }
                    }
                    lineNum++
                }

                if (mutableLines.isNotEmpty())
                {
                    return mutableLines
                }
            }
        }
        return null
    }

    // Returns the index of the last digit character, or -1 when there is none; for "12.5x" it
    // returns 3.
    private fun lastDigitIndex(data: String): Int
    {
        var indexDiv = -1

        data.forEachIndexed { index, c ->
            if (c != '.' && c != ',' && c.isDigit())
                indexDiv = index
        }
        return indexDiv
    }
}
