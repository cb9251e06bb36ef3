/*
 * Checks that CursorCollection walks a repository cursor row by row. Three tags are added and read
 * back through a cursor sorted by priority. The collection is then counted, iterated and read by
 * index, and a collection over a null cursor reports no rows.
 */
package co.selrania.android.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import com.briterio.tags.entity.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;

@RunWith(RobolectricTestRunner.class)
public class CursorCollectionTest {

    @Test
    public void readsEachRowThroughTheRepository() {
        BaseDatabaseManager db = new BaseDatabaseManager(ApplicationProvider.getApplicationContext(), "cursor-test", Tag.class);
        BaseRepository<Tag> repository = db.getRepository(Tag.class);
        List<String> byDescendingPriority = List.of("Rock", "Jazz", "Folk");
        for (int i = 0; i < 3; i++) {
            Tag tag = new Tag();
            tag.id = byDescendingPriority.get(i).toLowerCase();
            tag.name = byDescendingPriority.get(i);
            // Rock gets priority 3, Jazz 2 and Folk 1, so an ascending sort gives the list in
            // reverse.
            tag.priority = 3 - i;
            repository.add(tag);
        }

        // An empty criteria map sorted by ascending priority gives Folk (1), Jazz (2), Rock (3),
        // which is the order the iteration below must see.
        CursorCollection<Tag> tags = new CursorCollection<>(repository, repository.cursorFindBy(new HashMap<String, String>(), OrderBy.create("priority", Order.ASC)));
        List<String> names = new Vector<>();
        for (Tag tag : tags) names.add(tag.name);

        assertEquals(3, tags.size());
        assertEquals(List.of("Folk", "Jazz", "Rock"), names);
        // Index 1 is the second row of the sorted cursor, Jazz, whose id was lowercased when it
        // was added.
        assertEquals("jazz", tags.getItem(1).id);
        // An index past the last row gives null instead of throwing.
        assertNull(tags.getItem(3));
        tags.close();

        // A collection with no cursor counts as empty.
        assertEquals(0, new CursorCollection<>(repository, null).size());
    }
}
