/*
 * Checks the tag repositories on a Robolectric database named "tags": a tag is returned by
 * findActiveTags only while at least one link points at it, in ascending priority. Links are
 * stored by linkId through addOrReplace, so a repeated link replaces the earlier one instead of
 * adding a row. Deleting links for one item or for one type removes tags from the active list once
 * their last link is gone.
 */
package com.briterio.tags.repository

import androidx.test.core.app.ApplicationProvider
import co.selrania.android.orm.base.BaseDatabaseManager
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TagRepositoryTest {

    @Test
    fun activeTagsAreTheLinkedOnesAndFollowTheirLinks() {
        val db = BaseDatabaseManager(ApplicationProvider.getApplicationContext(), "tags", Tag::class.java, EntityTagLink::class.java)
        val tags = db.getRepository(Tag::class.java) as TagRepository
        val links = db.getRepository(EntityTagLink::class.java) as EntityTagLinkRepository
        // Priorities are a=2, b=1 and c=0; c is never linked, so it never shows as active despite
        // having the lowest priority.
        listOf("a" to 2, "b" to 1, "c" to 0).forEach { (id, priority) ->
            tags.add(Tag().apply { this.id = id; this.priority = priority })
        }
        fun link(tag: String, type: String, item: String) = EntityTagLink().apply {
            // The linkId is tag-type-item, so the second a/artist/1 link gets the same key as the
            // first and the count below is 3, not 4.
            tag_id = tag; itemType = type; linkId = "$tag-$type-$item"
            if (type == "artist") artist_id = item else stage_id = item
        }
        listOf(link("a", "artist", "1"), link("b", "stage", "1"), link("a", "stage", "2"), link("a", "artist", "1"))
            .forEach { links.addOrReplace(it) }

        assertEquals(3, links.countBy(null))
        assertEquals(listOf("b", "a"), tags.findActiveTags().map { it.id })

        links.deleteTagLinks("artist", "1")
        // Tag a stays active after its artist link goes, because its stage 2 link remains.
        assertEquals(listOf("b", "a"), tags.findActiveTags().map { it.id })
        links.deleteTagLinks("stage", "2")
        assertEquals(listOf("b"), tags.findActiveTags().map { it.id })
        links.deleteAllTagLinks("stage")
        // Only the stage link of b is left at this point, so removing all stage links brings the
        // count to zero.
        assertEquals(0, links.countBy(null))
    }
}
