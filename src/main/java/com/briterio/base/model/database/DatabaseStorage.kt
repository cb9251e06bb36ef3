/*
 * Hands out one cached ORM database manager per file name, built from an edition route identifier
 * and an optional locale. select records which edition and locale get() should use; before it
 * runs, get() falls back to the API's edition and the app's locale. get() always passes a locale,
 * so the global database is reached only through getDatabase with a null locale. Managers stay in
 * the cache and are not closed here.
 */
package com.briterio.base.model.database

import android.content.Context
import co.selrania.android.orm.base.BaseDatabaseManager
import com.briterio.base.CoreApp
import com.briterio.base.model.api.Api
import com.briterio.edition.model.database.entity.Edition

/**
 * One database per edition and locale, plus the "global" one (locale null) for data that outlives
 * an edition. The selected edition's database serves get().
 */
object DatabaseStorage {

    /**
     * Keyed by file name, so asking twice for one edition and locale returns the same manager.
     */
    private val databases = HashMap<String, BaseDatabaseManager>()

    private var selectedEdition: String? = null
    private var selectedLocale: String? = null

    @Synchronized
    fun select(edition: Edition, locale: String) {
        // Only the route identifier is kept, not the Edition object.
        selectedEdition = edition.route_identifier
        selectedLocale = locale
    }

    /**
     * The database of the selected edition, or of the configured edition before any selection.
     */
    @JvmStatic
    fun get(context: Context): BaseDatabaseManager = getDatabase(context, currentEdition(context), currentLocale(context))

    @Synchronized
    fun getDatabase(context: Context, editionRouteIdentifier: String, locale: String?): BaseDatabaseManager {
        val name = databaseName(editionRouteIdentifier, locale)
        // The application context keeps a cached manager from holding on to an activity.
        return databases.getOrPut(name) { BaseDatabaseManager(context.applicationContext, name) }
    }

    /**
     * The file name of the current database, which also names what belongs to it elsewhere.
     */
    fun currentName(context: Context): String = databaseName(currentEdition(context), currentLocale(context))

    @Synchronized
    private fun currentEdition(context: Context): String = selectedEdition ?: Api.edition(context)

    @Synchronized
    private fun currentLocale(context: Context): String = selectedLocale ?: CoreApp.from(context).currentLocale

    private fun databaseName(edition: String, locale: String?): String =
        if (locale == null) "$edition.db" else "${edition}_$locale.db"
}
