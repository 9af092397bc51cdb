/*
 * Reads an INI file once, in the constructor, into a map from section name to key/value map, which
 * getString then queries. Each line is tried as a [section] header first, then as key=value under
 * the current section. Names and values are trimmed, and lookups are case-sensitive.
 */
package com.almevel.util

import android.util.Log
import java.io.File
import java.util.regex.Pattern

/**
 * Parse an INI file content
 */
class IniFile(path: String) {

    private val mSection: Pattern = Pattern.compile("\\s*\\[([^]]*)\\]\\s*")
    /**
     * The key is everything before the first '=' and the value is the rest, so " host = a=b "
     * gives key "host" and value "a=b".
     */
    private val mKeyValue: Pattern = Pattern.compile("\\s*([^=]*)=(.*)")
    private val mEntries: HashMap<String, HashMap<String, String>> =
        HashMap<String, HashMap<String, String>>()

    /**
     * Parse an INI File
     */
    init {
        try {
            var section = ""
            for (line in File(path).readLines()) {
                val sectionMatcher = mSection.matcher(line)
                if (sectionMatcher.matches()) {
                    section = sectionMatcher.group(1)!!.trim()
                    Log.i("IniFile", "section: $section")
                } else if (section.isNotEmpty()) {
                    val keyValueMatcher = mKeyValue.matcher(line)
                    if (keyValueMatcher.matches()) {
                        val key = keyValueMatcher.group(1)!!.trim()
                        val value = keyValueMatcher.group(2)!!.trim()
                        var kv = mEntries[section]
                        if (kv == null) {
                            kv = HashMap()
                            mEntries[section] = kv
                        }
                        // A repeated key keeps the last value, and repeated headers share one map.
                        kv[key] = value
                        Log.i("IniFile", "key/value: $key = $value")
                    }
                }
            }
        } catch (e: Exception) {
            // If the file cannot be read, the object stays empty and every getString call returns
            // its default.
            Log.e("IniFile", " Exception " + e.message)
        }
    }

    /**
     * Retrieve an entry value
     *
     * @param section [String]
     * @param key [String]
     * @param defaultValue [String]
     * @return [String]
     */
    fun getString(section: String, key: String, defaultValue: String): String {
        var returned = defaultValue
        val sectionEntries: HashMap<String, String>? = mEntries[section]
        if (sectionEntries != null) {
            if (sectionEntries[key] != null) {
                returned = sectionEntries[key]!!
            }
        }
        return returned
    }

}
