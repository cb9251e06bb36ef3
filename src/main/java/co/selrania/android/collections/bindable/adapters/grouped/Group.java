/*
 * Keeps a header object and its children's collection in final fields; the grouped adapter turns
 * each one into a header row followed by one row per child.
 */
package co.selrania.android.collections.bindable.adapters.grouped;

import co.selrania.android.collections.collections.observable.IObservableCollection;

/**
 * One section of a grouped adapter: a header and its children.
 */
public class Group<H, C extends IObservableCollection<?>> {
    private final H mHeader;
    private final C mChilds;

    public Group(H header, C childs) {
        mHeader = header;
        mChilds = childs;
    }

    public H getHeader() {
        return mHeader;
    }

    public C getChilds() {
        return mChilds;
    }
}
