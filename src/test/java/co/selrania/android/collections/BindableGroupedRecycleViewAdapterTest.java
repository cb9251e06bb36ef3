/*
 * Checks how the grouped adapter flattens groups into one position list. Each group gives its
 * header, then its children in order. A group with no children gives only its header.
 */
package co.selrania.android.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import co.selrania.android.collections.bindable.adapters.grouped.BindableGroupedRecycleViewAdapter;
import co.selrania.android.collections.bindable.adapters.grouped.Group;
import co.selrania.android.collections.collections.observable.ArrayListObservable;

@RunWith(RobolectricTestRunner.class)
public class BindableGroupedRecycleViewAdapterTest {

    @Test
    public void flatPositionsAreEachHeaderThenItsChildren() {
        BindableGroupedRecycleViewAdapter<Group<String, ArrayListObservable<String>>> adapter = new BindableGroupedRecycleViewAdapter<>(
                ApplicationProvider.getApplicationContext(), 1, 2, new ArrayListObservable<>(List.of(
                        new Group<>("A", new ArrayListObservable<>(List.of("a1", "a2"))),
                        new Group<>("B", new ArrayListObservable<String>(List.of())),
                        new Group<>("C", new ArrayListObservable<>(List.of("c1"))))));

        // Three headers plus three children make six positions.
        assertEquals(6, adapter.getItemCount());
        String[] expected = {"A", "a1", "a2", "B", "C", "c1"};
        // Type 0 marks a header position and 1 a child position, following the layout of the
        // expected array.
        int[] types = {0, 1, 1, 0, 0, 1};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], adapter.getChildItem(i));
            assertEquals(types[i], adapter.getItemViewType(i));
        }
        // Positions just past either end throw IndexOutOfBoundsException instead of returning null
        // or wrapping around.
        assertThrows(IndexOutOfBoundsException.class, () -> adapter.getChildItem(6));
        assertThrows(IndexOutOfBoundsException.class, () -> adapter.getChildItem(-1));
    }
}
