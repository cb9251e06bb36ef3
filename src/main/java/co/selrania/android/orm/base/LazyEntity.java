/*
 * Holds a foreign key and looks it up with its repository's findById on the first get. The result
 * is cached, a null result included, so later calls never query again.
 */
package co.selrania.android.orm.base;

/**
 * A reference to another entity's row, loaded the first time {@link #get()} is called.
 */
public class LazyEntity<T extends BaseEntity> {
    private final BaseRepository<T> mRepository;
    private final String mId;
    private boolean mLoaded;
    private T mEntity;

    LazyEntity(BaseRepository<T> repository, String id) {
        mRepository = repository;
        mId = id;
    }

    /**
     * The referenced entity, or null when there is no such row.
     */
    public synchronized T get() {
        // mLoaded, guarded by synchronized, limits concurrent first calls to one lookup.
        if (!mLoaded) {
            mEntity = mId != null ? mRepository.findById(mId) : null;
            mLoaded = true;
        }
        return mEntity;
    }
}
