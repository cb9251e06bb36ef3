/*
 * Builds an in-memory festival database of stages, artists and performances, then checks the stage
 * queries against it. The queries cover per-day lookups, favourite filters and tag filters. Every
 * expected list follows the stages' priority: Tent 1, Main 2, Club 3. Stages get their tags
 * directly, artists get tags through ApiTag, and performances point to stages, artists and days by
 * ids held as strings.
 */
package com.briterio.performers.model.database.repository

import android.database.Cursor
import androidx.test.core.app.ApplicationProvider
import co.selrania.android.orm.base.BaseDatabaseManager
import com.briterio.edition.model.database.entity.ApiTag
import com.briterio.edition.model.database.entity.Tags
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.database.entity.Stage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StageRepositoryTest {
    private lateinit var stages: StageRepository

    @Before
    fun storeFestival() {
        // The database is created fresh for each test with the three entity classes, so the seeded
        // rows are all it holds.
        val db = BaseDatabaseManager(ApplicationProvider.getApplicationContext(), "festival",
            Stage::class.java, Performance::class.java, Artist::class.java)
        stages = db.getRepository(Stage::class.java) as StageRepository
        // Each stage is added with its id, name, sort priority and filterable tags, which may be
        // null.
        fun stage(id: Int, name: String, priority: Int, tags: String?) = stages.add(Stage().apply {
            this.id = id; this.name = name; this.priority = priority; filterableTags = tags
        })
        // Main's tag text starts with a space, yet the "outdoor" lookup in tagQueries still finds
        // it.
        stage(1, "Main", 2, " outdoor")
        stage(2, "Tent", 1, null)
        stage(3, "Club", 3, null)
        val artists = db.getRepository(Artist::class.java)
        // Artist 10 is tagged rock and artist 11 pop. Performances are filtered by tag through
        // these artists.
        listOf(10 to "rock", 11 to "pop").forEach { (id, slug) ->
            artists.add(Artist().apply { this.id = id; apiTags = Tags().apply { add(ApiTag(slug)) } })
        }
        val performances = db.getRepository(Performance::class.java)
        fun perform(id: Int, stage: Int, artist: Int, day: Int, start: String, end: String) = performances.add(Performance().apply {
            this.id = id; stage_id = "$stage"; artist_id = "$artist"; date_id = "$day"
            // All performances fall on the same calendar date. The day grouping comes from
            // date_id, not from the times.
            start_time = "2024-07-12T$start:00+02:00"; end_time = "2024-07-12T$end:00+02:00"
        })
        perform(100, 1, 10, 5, "20:00", "21:00")
        perform(101, 2, 11, 5, "18:00", "19:00")
        // Performance 102 starts and ends at 22:00, so it has no length.
        perform(102, 3, 11, 5, "22:00", "22:00")
        // Only Club plays on day 6.
        perform(103, 3, 10, 6, "20:00", "21:00")
    }

    /**
     * Turns the cursor's rows back into Stage objects and keeps their names in cursor order.
     */
    private fun names(cursor: Cursor) = stages.getObjectListFromCursor(cursor).map { it.name }

    @Test
    fun dayQueries() {
        // Club's only performance that day has no length: it is in the line-up, not the schedule
        assertEquals(listOf("Tent", "Main"), names(stages.cursorFindForDay(5, null, null)))
        assertEquals(listOf("Tent", "Main", "Club"), names(stages.cursorFindAllForDay(5, null, null)))
        // Like cursorFindForDay, this query leaves out Club, whose only day-5 performance has no
        // length.
        assertEquals(listOf("Tent", "Main"), names(stages.cursorFindAllWithPerformanceForDay(5, null, null)))
        assertEquals(listOf("Club"), names(stages.cursorFindForDay(6, null, null)))
    }

    @Test
    fun favouritesForDay() {
        // Of the ids 101, 102 and 103: 101 plays Tent on day 5, 102 is zero-length on Club, and
        // 103 is on day 6. That leaves only Tent.
        assertEquals(listOf("Tent"), names(stages.cursorFindFavoritesForDay(5, setOf("101", "102", "103"), null, null)))
        // Of the favourites 100 and 101, only 100, on Main, is by the rock artist.
        assertEquals(listOf("Main"), names(stages.cursorFindFavoritesForDay(5, setOf("100", "101"), "rock", null)))
    }

    @Test
    fun tagQueries() {
        // On day 5 the rock artist plays only Main.
        assertEquals(listOf("Main"), names(stages.cursorFindForDay(5, "rock", null)))
        // With "or" a stage matches on either tag, so Tent (pop) and Main (rock) both appear.
        assertEquals(listOf("Tent", "Main"), names(stages.cursorFindForDay(5, "rock,pop", "or")))
        // With "and" an artist would need both tags, and neither has them.
        assertEquals(emptyList<String>(), names(stages.cursorFindForDay(5, "rock,pop", "and")))
        // The All query keeps Club's zero-length pop performance, so Club appears beside Tent.
        assertEquals(listOf("Tent", "Club"), names(stages.cursorFindAllForDay(5, "pop", null)))
        // cursorFindAll filters on the stages' own tags, not on the artists' tags.
        assertEquals(listOf("Main"), names(stages.cursorFindAll("outdoor", null)))
    }
}
