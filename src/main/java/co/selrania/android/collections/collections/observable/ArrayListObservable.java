/*
 * An ArrayList that also meets IObservableCollection, with getItem mapped to get. The constructor
 * copies the given items, so later changes to the source are not seen.
 */
package co.selrania.android.collections.collections.observable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An observable collection over its own copy of the given items.
 */
public class ArrayListObservable<T> extends ArrayList<T> implements IObservableCollection<T> {

    public ArrayListObservable(Collection<? extends T> items) {
        super(items);
    }

    @Override
    public T getItem(int position) {
        return get(position);
    }
}
