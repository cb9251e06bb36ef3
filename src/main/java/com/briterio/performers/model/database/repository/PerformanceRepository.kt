package com.briterio.performers.model.database.repository

import android.database.Cursor
import android.text.TextUtils
import android.util.Pair
import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.type.ISO8601Date
import com.briterio.performers.model.database.entity.Performance
import java.text.ParseException

class PerformanceRepository(dbm: BaseDatabaseManager) : BaseRepository<Performance>(dbm) {

    /**
     * The ids of every stored performance.
     */
    val storedPerformanceIds: Collection<Int>
        get() = mDatabaseManager.database!!.rawQuery("SELECT _id FROM " + mEntitySpec.name, null).use {
            val ids = HashSet<Int>()
            while (it.moveToNext()) {
                ids.add(it.getInt(0))
            }
            ids
        }

    fun deleteByArtistId(artistId: Int) {
        deleteBy(hashMapOf("artist_id" to artistId.toString()))
    }

    /**
     * The performances of these artists, by start time; null when the database is not open.
     */
    fun cursorFindPerformancesByArtistId(vararg artistIds: String): Cursor? {
        val sql = "SELECT * FROM " + mEntitySpec.name +
                " WHERE artist_id IN (" + artistIds.joinToString(", ") { "?" } + ")" +
                " ORDER BY start_time ASC"

        return mDatabaseManager.database?.rawQuery(sql, arrayOf(*artistIds))
    }

    fun cursorFindPerformancesById(vararg ids: String): Cursor {
        val sql = "SELECT * FROM " + mEntitySpec.name +
                " WHERE _id IN (" + ids.joinToString(", ") { "?" } + ")" +
                " ORDER BY start_time ASC"

        return mDatabaseManager.database!!.rawQuery(sql, arrayOf(*ids))
    }

    /**
     * The day's schedule (show_in_schedule), by start time.
     */
    fun cursorFindByDay(dayId: Int, tagsFilter: String?, filterMode: String?): Cursor {
        return cursorFindForDay(dayId, "show_in_schedule", null, tagsFilter, filterMode, "Performance.start_time ASC")
    }

    /**
     * The day's line-up (show_in_line_up), by priority.
     */
    fun cursorFindLineup(dayId: Int, tagsFilter: String?, filterMode: String?): Cursor {
        return cursorFindForDay(dayId, "show_in_line_up", null, tagsFilter, filterMode, LINEUP_ORDER)
    }

    /**
     * The day's line-up on one stage, by priority.
     */
    fun cursorFindLineup(dayId: Int, stageId: Int, tagsFilter: String?, filterMode: String?): Cursor {
        return cursorFindForDay(dayId, "show_in_line_up", stageId, tagsFilter, filterMode, LINEUP_ORDER)
    }

    fun hasLineup(dayId: Int, tagsFilter: String?, filterMode: String?): Boolean {
        return cursorFindLineup(dayId, tagsFilter, filterMode).use { it.count > 0 }
    }

    /**
     * The day's calendar (show_in_calendar), by start time.
     */
    fun cursorFindCalendar(dayId: Int, tagsFilter: String?, filterMode: String?): Cursor {
        return cursorFindForDay(dayId, "show_in_calendar", null, tagsFilter, filterMode, "Performance.start_time ASC")
    }

    /**
     * The earliest start and the latest end (epoch millis) of the day's schedule; 0 and 0 when it
     * is empty.
     */
    fun findDayWindow(dayId: Int, tagsFilter: String?, filterMode: String?): Pair<Long, Long> {
        var start = 0L
        var end = 0L
        cursorFindByDay(dayId, tagsFilter, filterMode).use {
            val startIndex = it.getColumnIndexOrThrow("start_time")
            val endIndex = it.getColumnIndexOrThrow("end_time")
            while (it.moveToNext()) {
                try {
                    val performanceStart = ISO8601Date.ISO8601.toCalendar(it.getString(startIndex)).timeInMillis
                    val performanceEnd = ISO8601Date.ISO8601.toCalendar(it.getString(endIndex)).timeInMillis
                    if (start == 0L || performanceStart < start) start = performanceStart
                    if (end == 0L || performanceEnd > end) end = performanceEnd
                } catch (e: ParseException) {
                }
            }
        }
        return Pair(start, end)
    }

    /**
     * The stage's performances by start time; with prioritizeUpcoming, those not yet ended come
     * first. Null when the database is not open.
     */
    fun getPerformancesByStage(stageId: String, prioritizeUpcoming: Boolean): Cursor? {
        return if (prioritizeUpcoming) {
            mDatabaseManager.database?.rawQuery(
                "SELECT * FROM " + mEntitySpec.name +
                        " WHERE stage_id = ? ORDER BY end_time < ? ASC, start_time ASC",
                arrayOf(stageId, ISO8601Date.now()))
        } else {
            mDatabaseManager.database?.rawQuery(
                "SELECT * FROM " + mEntitySpec.name + " WHERE stage_id = ? ORDER BY start_time ASC",
                arrayOf(stageId))
        }
    }

    // The day's performances flagged by flagColumn, optionally on one stage, filtered on the
    // artists' tags through a join with Artist
    private fun cursorFindForDay(dayId: Int, flagColumn: String, stageId: Int?, tagsFilter: String?,
                                 filterMode: String?, order: String): Cursor {
        val tagSql = ArtistRepository.generateArtistTagSql(tagsFilter, filterMode)
        val args = arrayListOf(dayId.toString())

        var sql = "SELECT Performance.* FROM " + mEntitySpec.name
        if (!TextUtils.isEmpty(tagSql)) {
            sql += " LEFT JOIN Artist ON (Performance.artist_id = Artist._id)"
        }
        sql += " WHERE Performance.edition_day_id = ? AND Performance.$flagColumn = 1"
        if (stageId != null) {
            sql += " AND Performance.stage_id = ?"
            args.add(stageId.toString())
        }
        sql += tagSql + " ORDER BY " + order

        return mDatabaseManager.database!!.rawQuery(sql, args.toTypedArray())
    }

    companion object {
        private const val LINEUP_ORDER = "Performance.priority ASC, Performance.start_time ASC"
    }
}
