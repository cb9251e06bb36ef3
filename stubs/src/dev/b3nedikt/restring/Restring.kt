// Replaces Restring (dev.b3nedikt.restring:restring), which no package registry reachable here
// serves: the members this app calls, written from its callers. Strings put for a locale are kept
// in SharedPreferences and served by the resources of a wrapped context.
package dev.b3nedikt.restring

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.res.Resources
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object Restring {

    private val strings = ConcurrentHashMap<Locale, Map<String, CharSequence>>()
    private var prefs: SharedPreferences? = null

    @Volatile
    private var locale: Locale = Locale.getDefault()

    /**
     * Loads the strings put in earlier runs.
     */
    @JvmStatic
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs!!.all.forEach { (tag, json) ->
            val stored = JSONObject(json as String)
            strings[Locale.forLanguageTag(tag)] = stored.keys().asSequence().associateWith { stored.getString(it) }
        }
    }

    @JvmStatic
    fun setLocale(locale: Locale) {
        this.locale = locale
    }

    /**
     * Replaces the strings of the locale, keyed by resource entry name.
     */
    @JvmStatic
    fun putStrings(locale: Locale, strings: Map<String, CharSequence>) {
        this.strings[locale] = strings.toMap()
        prefs?.edit()?.putString(locale.toLanguageTag(), JSONObject(strings.mapValues { it.value.toString() }).toString())?.apply()
    }

    /**
     * A context whose resources return the strings put for the current locale, and the app's own
     * strings otherwise.
     */
    @JvmStatic
    fun wrapContext(base: Context): Context = RestringContextWrapper(base)

    /**
     * The string put for the resource under the current locale (or its language alone), or null.
     */
    @JvmStatic
    fun getText(resources: Resources, id: Int): CharSequence? {
        val current = locale
        val localeStrings = strings[current] ?: strings[Locale(current.language)] ?: return null
        val name = try {
            resources.getResourceEntryName(id)
        } catch (e: Resources.NotFoundException) {
            return null
        }
        return localeStrings[name]
    }

    private const val PREFS_NAME = "dev.b3nedikt.restring"

    private class RestringContextWrapper(base: Context) : ContextWrapper(base) {
        private val restringResources by lazy { RestringResources(base.resources) }

        override fun getResources(): Resources = restringResources
    }

    @Suppress("DEPRECATION")
    private class RestringResources(private val base: Resources) :
            Resources(base.assets, base.displayMetrics, base.configuration) {

        override fun getText(id: Int): CharSequence = Restring.getText(base, id) ?: base.getText(id)

        override fun getText(id: Int, def: CharSequence?): CharSequence? = Restring.getText(base, id) ?: base.getText(id, def)
    }
}
