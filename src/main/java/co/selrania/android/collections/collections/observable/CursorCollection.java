/*
 * Exposes a database cursor as an IObservableCollection of entities. The size is the cursor's row
 * count. Each getItem call moves the shared cursor and asks the repository to map the current row,
 * so items are built on demand and not kept. The iterator walks positions through getItem, and
 * close releases the cursor.
 */
package co.selrania.android.collections.collections.observable;

import android.database.Cursor;

import java.util.Iterator;

import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

/**
 * A lazy collection over a cursor: getItem moves the cursor to the row and maps it to an entity
 * through the repository. A null cursor is an empty collection.
 */
public class CursorCollection<T extends BaseEntity> implements IObservableCollection<T> {
    private final BaseRepository<T> mRepository;
    private final Cursor mCursor;

    public CursorCollection(BaseRepository<T> repository, Cursor cursor) {
        mRepository = repository;
        mCursor = cursor;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int size() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * The entity of the row at position, or null when there is no such row.
     */
    @Override
    public T getItem(int position) {
        // moveToPosition returns false outside 0 to count - 1; for example, position 5 of a 5-row
        // cursor gives null.
        if (mCursor == null || !mCursor.moveToPosition(position)) return null;
        return mRepository.getObjectFromCursor(mCursor);
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int mPosition;

            @Override
            public boolean hasNext() {
                return mPosition < size();
            }

            @Override
            public T next() {
                return getItem(mPosition++);
            }
        };
    }

    public void close() {
        if (mCursor != null) mCursor.close();
    }
}
