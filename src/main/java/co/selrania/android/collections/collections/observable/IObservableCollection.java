/*
 * Minimal read-only indexed collection used by the bindable adapters: a size, lookup by position,
 * and iteration inherited from Iterable.
 */
package co.selrania.android.collections.collections.observable;

/**
 * A read-only indexed collection that the bindable adapters show.
 */
public interface IObservableCollection<T> extends Iterable<T> {

    int size();

    /**
     * The same as size(); Kotlin reads it as the property "size".
     */
    default int getSize() {
        return size();
    }

    T getItem(int position);
}
