/*
 * Builds and runs raw SQL queries that return Cursors over Stage rows, most of them keeping only
 * stages that have a matching Performance on a given edition day. Each day query comes in two
 * forms: a plain subquery on Performance, or one that LEFT JOINs Artist when the tag filter text
 * from ArtistRepository is not empty. cursorFindAll filters on the stage's own tags instead,
 * through generateStageTagSql in the companion. Only the day id goes through a bound parameter;
 * tag and favourite values are escaped by doubling quotes and then written into the SQL text.
 */
package com.briterio.performers.model.database.repository

import android.database.Cursor
import android.text.TextUtils
import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.utils.StringUtils
import com.briterio.performers.model.database.entity.Stage

/**
 * The dbm!! in the superclass call throws a NullPointerException at construction if no database
 * manager is passed.
 */
class StageRepository(dbm: BaseDatabaseManager?) : BaseRepository<Stage>(dbm!!) {

    /**
     * Returns stages with at least one schedule-visible performance on the day whose start and end
     * times differ. The caller owns the returned Cursor and has to close it.
     */
    fun cursorFindForDay(dayId: Int, tagsFilter: String?, filterMode: String?): Cursor {
        // A null or empty result means no tag filter applies, which picks the simpler query with
        // no Artist join.
        val tagSql = ArtistRepository.generateArtistTagSql(tagsFilter, filterMode)

        val sql: String

        if (TextUtils.isEmpty(tagSql)) {
            sql = "SELECT * FROM " +
                    mEntitySpec.name +
                    " WHERE _id IN (SELECT stage_id FROM Performance WHERE edition_day_id = ? " +
                    " AND show_in_schedule = 1" +
                    " AND start_time != end_time" +
                    ") ORDER BY priority ASC, UPPER(name) ASC"

        } else {
            // The LEFT JOIN puts Artist columns within reach of the appended tag text while still
            // keeping performances that have no matching artist row.
            sql = "SELECT " + mEntitySpec.name + ".* FROM " +
                    mEntitySpec.name +
                    " WHERE _id IN (SELECT stage_id FROM Performance " +
                    "LEFT JOIN Artist ON (Performance.artist_id = Artist._id) " +
                    "WHERE Performance.edition_day_id = ? " +
                    " AND Performance.show_in_schedule = 1 AND Performance.start_time != Performance.end_time" +
                    tagSql +
                    ") ORDER BY priority ASC, UPPER(name) ASC"
        }

        val selectionArgs = arrayOf(dayId.toString())

        return mDatabaseManager.database!!.rawQuery(sql, selectionArgs)
    }

    fun cursorFindFavoritesForDay(dayId: Int, favorites: Set<String>?, tagsFilter: String?,
                                  filterMode: String?): Cursor {

        // favorites!! throws if the set is null. The ids go into the SQL as quoted literals rather
        // than parameters, so dayId is still the only bound argument.
        val tagSql = ArtistRepository.generateArtistTagSql(tagsFilter, filterMode)

        // quotes are doubled so each id stays a single SQL literal
        val favoritesList = "(" + StringUtils.implode(favorites!!.map { it.replace("'", "''") }, ", ", "'", "'") + ")"

        val sql: String

        if (TextUtils.isEmpty(tagSql)) {
            // Unlike cursorFindForDay, these results are ordered by priority alone, with no
            // tiebreak on name.
            sql = "SELECT * FROM " + mEntitySpec.name +
                    " WHERE _id IN (SELECT stage_id FROM Performance " +
                    "WHERE edition_day_id = ? " +
                    " AND show_in_schedule = 1" +
                    " AND start_time != end_time" +
                    " AND Performance._id IN " + favoritesList + " " +
                    ") ORDER BY priority ASC"

        } else {
            sql = "SELECT " + mEntitySpec.name + ".* FROM " + mEntitySpec.name +
                    " WHERE _id IN (SELECT stage_id FROM Performance " +
                    "LEFT JOIN Artist ON (Performance.artist_id = Artist._id) " +
                    "WHERE Performance.edition_day_id = ? " +
                    " AND Performance.show_in_schedule = 1" +
                    " AND Performance.start_time != Performance.end_time" +
                    " AND Performance._id IN " + favoritesList +
                    tagSql +
                    " ) ORDER BY priority ASC"

        }

        val selectionArgs = arrayOf(dayId.toString())

        return mDatabaseManager.database!!.rawQuery(sql, selectionArgs)
    }

    /**
     * Uses the show_in_line_up flag and has no start/end check, so stages whose only performances
     * have equal start and end times are still returned.
     */
    fun cursorFindAllForDay(dayId: Int, tagsFilter: String?, filterMode: String?): Cursor {
        val tagSql = ArtistRepository.generateArtistTagSql(tagsFilter, filterMode)

        val sql: String

        if (TextUtils.isEmpty(tagSql)) {
            // The name tiebreak here compares names as written, whereas the other day queries
            // compare UPPER(name).
            sql = "SELECT * FROM " +
                    mEntitySpec.name +
                    " WHERE _id IN (SELECT stage_id FROM Performance WHERE edition_day_id = ? AND show_in_line_up = 1)" +
                    " ORDER BY priority ASC, name ASC"
        } else {
            sql = "SELECT " + mEntitySpec.name + ".* FROM " + mEntitySpec.name +
                    " WHERE _id IN (" +
                    "SELECT Performance.stage_id FROM Performance" +
                    " LEFT JOIN Artist ON (Performance.artist_id = Artist._id)" +
                    " WHERE Performance.edition_day_id = ? AND Performance.show_in_line_up = 1 " +
                    tagSql +
                    " ) ORDER BY priority ASC, name ASC"
        }

        val selectionArgs = arrayOf(dayId.toString())

        return mDatabaseManager.database!!.rawQuery(sql, selectionArgs)
    }

    /**
     * Filters on the stage's own filterableTags and has no day restriction.
     */
    fun cursorFindAll(tagsFilter: String?, filterMode: String?): Cursor {
        val tagSql = generateStageTagSql(tagsFilter, filterMode)

        val sql: String

        if (TextUtils.isEmpty(tagSql)) {
            sql = "SELECT * FROM " +
                    mEntitySpec.name +
                    " ORDER BY priority ASC, UPPER(name) ASC"
        } else {
            // Works because generateStageTagSql returns text that opens with " (", so this reads
            // "WHERE (...)".
            sql = "SELECT " + mEntitySpec.name + ".* FROM " + mEntitySpec.name +
                    " WHERE " + tagSql +
                    " ORDER BY priority ASC, UPPER(name) ASC"
        }

        // There are no ? placeholders in either form, so the argument array stays empty.
        val selectionArgs = arrayOf<String>()

        return mDatabaseManager.database!!.rawQuery(sql, selectionArgs)
    }

    fun cursorFindAllWithPerformanceForDay(dayId: Int, tagsFilter: String?, filterMode: String?): Cursor {
        val tagSql = ArtistRepository.generateArtistTagSql(tagsFilter, filterMode)

        val sql: String

        if (TextUtils.isEmpty(tagSql)) {
            // SQLite matches column names without regard to case, so "_Id" refers to the same
            // column as "_id".
            sql = "SELECT * FROM " +
                    mEntitySpec.name +
                    " WHERE _Id IN (" +
                    "SELECT stage_id FROM Performance WHERE start_time != end_time AND edition_day_id = ? AND show_in_schedule = 1" +
                    ") ORDER BY priority ASC, UPPER(name) ASC"
        } else {
            sql = "SELECT " + mEntitySpec.name + ".* FROM " + mEntitySpec.name +
                    " WHERE _id IN (" +
                    "SELECT Performance.stage_id FROM Performance" +
                    " LEFT JOIN Artist ON (Performance.artist_id = Artist._id)" +
                    " WHERE Performance.edition_day_id = ? AND Performance.show_in_schedule = 1 " +
                    tagSql +
                    " ) ORDER BY priority ASC, UPPER(name) ASC"
        }

        val selectionArgs = arrayOf(dayId.toString())

        return mDatabaseManager.database!!.rawQuery(sql, selectionArgs)
    }

    /**
     * Only stages flagged show_in_search are matched. Any % or _ typed in the query acts as a LIKE
     * wildcard.
     */
    fun cursorSearch(query: String): Cursor {
        val sql = "SELECT * FROM " + mEntitySpec.name +
                " WHERE show_in_search=1 AND (name LIKE ?" +
                " OR searchableTags LIKE ?) " +
                "ORDER BY priority ASC"

        // The same padded value is bound twice, once for each placeholder.
        return mDatabaseManager.database!!.rawQuery(sql, arrayOf<String>("%" + query + "%", "%" + query + "%"))

    }

    fun cursorFindPerformances(stageId: String) {

        val sql = "SELECT * FROM " +
                mEntitySpec.name +
                " WHERE _Id IN (" +
                "SELECT stage_id FROM Performance WHERE start_time != end_time AND edition_day_id = ? AND show_in_schedule = 1" +
                ") ORDER BY priority ASC"
    }


    companion object {

        // Builds a LIKE clause on Stage.filterableTags for each comma separated tag, joined by OR or AND
        @JvmStatic
        fun generateStageTagSql(tagsFilter: String?, filterMode: String?): String {
            // A null or empty filter returns "", which callers check with TextUtils.isEmpty to
            // skip the filtered query.
            if (tagsFilter != null && !TextUtils.isEmpty(tagsFilter)) {
                // Tags are not trimmed, and empty pieces are kept, so "rock," yields a "" tag
                // whose LIKE '%%' matches any non-null filterableTags.
                val tags = tagsFilter.split(",").toTypedArray()
                // Any mode other than exactly "or", including null, joins the tags with AND.
                val clause = if ("or" == filterMode) " OR " else " AND "
                var sql = " ("
                for (i in tags.indices) {
                    if (i != 0) {
                        sql = sql + clause
                    }
                    // Trace for "rock,jazz" with mode "or": the text goes " (" → "
                    // (Stage.filterableTags LIKE '%rock%' " → "... OR Stage.filterableTags LIKE
                    // '%jazz%' " → a closing ") " is added. Doubling the single quotes keeps a tag
                    // such as o'neil inside one literal.
                    sql = sql + "Stage.filterableTags LIKE " + "'%" + tags.get(i).replace("'", "''") + "%' "
                }
                sql += ") "

                return sql
            } else {
                return ""
            }

        }
    }
}
