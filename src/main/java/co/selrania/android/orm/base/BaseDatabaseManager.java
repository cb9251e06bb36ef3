/*
 * Owns one open SQLite database and caches one repository per entity class. The constructor opens
 * the file and then calls getRepository for every listed entity, so those tables exist before
 * first use. Other entity classes get their table on their first getRepository call. Each
 * repository is built reflectively, given an EntitySpec for its class, and that spec creates or
 * extends the table. Repositories ask getDatabase for the database on every call, so after it is
 * closed they get null.
 */
package co.selrania.android.orm.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.selrania.android.orm.annotation.Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * One SQLite database file and the repositories of the entities stored in it. Each entity's table
 * is created, or given the columns it lacks, when its repository is first created.
 */
public class BaseDatabaseManager {
    private final SQLiteDatabase mDatabase;
    private final Map<Class<?>, BaseRepository<?>> mRepositories = new HashMap<>();

    /**
     * Opens (or creates) the database file of that name in the app's database folder and prepares
     * the tables of the given entities.
     */
    @SafeVarargs
    public BaseDatabaseManager(Context context, String name, Class<? extends BaseEntity>... entities) {
        // Opened before any repository exists, since each one's table is set up through it.
        mDatabase = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        for (Class<? extends BaseEntity> entity : entities) {
            // The returned repository is dropped; the call is made for its table setup and
            // caching.
            getRepository(entity);
        }
    }

    /**
     * The open database; null once it is closed.
     */
    public SQLiteDatabase getDatabase() {
        return mDatabase.isOpen() ? mDatabase : null;
    }

    /**
     * The repository of the entity: the {@link Entity#repositoryClass()} of its annotation, created
     * once, with the entity's table made ready.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends BaseEntity> BaseRepository<T> getRepository(Class<T> entityClass) {
        BaseRepository<T> repository = (BaseRepository<T>) mRepositories.get(entityClass);
        if (repository == null) {
            Entity entity = entityClass.getAnnotation(Entity.class);
            // A class without @Entity still gets a plain BaseRepository.
            Class<? extends BaseRepository> type = entity != null ? entity.repositoryClass() : BaseRepository.class;
            try {
                // The repository class needs a public constructor taking exactly a
                // BaseDatabaseManager, or this fails with IllegalStateException.
                repository = type.getConstructor(BaseDatabaseManager.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the repository of " + entityClass.getName(), e);
            }
            // The spec is assigned only after the constructor returns, so it is null inside the
            // constructor.
            repository.mEntitySpec = new EntitySpec<>(entityClass);
            repository.mEntitySpec.createOrUpgrade(mDatabase);
            // Cached only after the table is ready, so a failed setup is tried again on the next
            // call.
            mRepositories.put(entityClass, repository);
        }
        return repository;
    }
}
