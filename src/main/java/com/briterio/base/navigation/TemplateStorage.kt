/*
 * One process-wide store of name and value pairs that updateUri puts into links, in insertion
 * order, under a lock shared with addTemplateVariable.
 */
package com.briterio.base.navigation

import android.content.Context
import android.net.Uri

/**
 * Values that links may carry as "{name}" placeholders, put in before a link is opened.
 */
class TemplateStorage private constructor() {

    private val variables = LinkedHashMap<String, String>()

    @Synchronized
    fun addTemplateVariable(name: String, value: String) {
        variables[name] = value
    }

    fun updateUri(uri: Uri): Uri = updateUri(uri.toString())

    @Synchronized
    fun updateUri(url: String): Uri {
        var result = url
        for ((name, value) in variables) {
            // Replaces both the literal "{name}" and its percent-encoded form, the encoded form in
            // any letter case. Example: with user set to "a b", both "x?u={user}" and
            // "x?u=%7buser%7D" become "x?u=a%20b".
            result = result.replace("{$name}", Uri.encode(value)).replace("%7B$name%7D", Uri.encode(value), ignoreCase = true)
        }
        return Uri.parse(result)
    }

    companion object {

        private val instance = TemplateStorage()

        @JvmStatic
        fun sharedInstance(context: Context): TemplateStorage = instance
    }
}
