/*
 * Maps the rows of one entity's table to and from entity objects, using the EntitySpec the manager
 * assigns after construction. Reads build a WHERE clause from a column-to-value map or go through
 * Select. getObjectFromCursor turns each row into an entity and wires its relations: a LazyEntity
 * for each many-to-one field and an eagerly loaded list for each one-to-many field, both through
 * the manager's repository for the related class. Writes run the entity's hook methods first, then
 * convert its columns with values, storing other types as Gson JSON.
 */
package co.selrania.android.orm.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.OneToMany;
import co.selrania.android.orm.query.Delete;
import co.selrania.android.orm.query.Select;
import co.selrania.android.orm.query.Update;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.util.OrderBy;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Typed reads and writes on one entity's table. Created once per database manager by
 * {@link BaseDatabaseManager#getRepository(Class)}.
 */
public class BaseRepository<T extends BaseEntity> {
    /**
     * One shared Gson writes and parses every column whose type is not a string, number or
     * boolean.
     */
    private static final Gson GSON = new Gson();

    protected BaseDatabaseManager mDatabaseManager;
    protected EntitySpec<T> mEntitySpec;

    public BaseRepository(BaseDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
    }

    /**
     * Fetched on each call, so the repository follows the manager's open or closed state.
     */
    private SQLiteDatabase db() {
        return mDatabaseManager.getDatabase();
    }

    ////////////////////////////////////////////////////////////////////////////////
    /// Reads
    ////////////////////////////////////////////////////////////////////////////////

    public List<T> findAll(OrderBy... orderBys) {
        // No filter, so every row comes back, in the given order.
        return getObjectListFromCursor(cursorFindBy(null, orderBys));
    }

    public T findById(String id) {
        // Select.first limits the query to one row; the id is bound as text and compared with _id.
        return select().where(new EqualsFilter(EntitySpec.PRIMARY_KEY_COLUMN, id)).first();
    }

    public T select(String id) {
        return findById(id);
    }

    public boolean exists(String id) {
        // Counts instead of loading the row, so no entity or relations are built.
        return countBy(Collections.singletonMap(EntitySpec.PRIMARY_KEY_COLUMN, id)) > 0;
    }

    /**
     * The rows whose columns equal the given values; every row when keyValues is null or empty.
     */
    public List<T> findBy(Map<String, ?> keyValues) {
        return getObjectListFromCursor(cursorFindBy(keyValues));
    }

    public int countBy(Map<String, ?> keyValues) {
        List<String> args = new ArrayList<>();
        String where = where(keyValues, args);
        // Without a WHERE the count covers the whole table; args holds the values that where
        // collected, in placeholder order.
        try (Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + mEntitySpec.name
                + (where != null ? " WHERE " + where : ""), args.toArray(new String[0]))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public Cursor cursorFindBy(Map<String, ?> keyValues, List<OrderBy> orderBy) {
        List<String> args = new ArrayList<>();
        String where = where(keyValues, args);
        // A null column list selects every column, and a null where selects every row.
        return db().query(mEntitySpec.name, null, where, args.toArray(new String[0]), null, null,
                OrderBy.toSql(orderBy));
    }

    public Cursor cursorFindBy(Map<String, ?> keyValues, OrderBy... orderBy) {
        return cursorFindBy(keyValues, orderBy != null ? Arrays.asList(orderBy) : null);
    }

    public Select<T> select() {
        return new Select<>(this, db(), mEntitySpec.name);
    }

    /**
     * Reads every row of the cursor into an entity, then closes the cursor.
     */
    public List<T> getObjectListFromCursor(Cursor cursor) {
        List<T> list = new ArrayList<>();
        try {
            // Rewinds first, so rows the caller has already moved past are read too.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                list.add(getObjectFromCursor(cursor));
            }
        } finally {
            // The cursor is closed even when building an entity throws, so callers never close it.
            cursor.close();
        }
        return list;
    }

    /**
     * Reads the cursor's current row into an entity, with its relations.
     */
    public T getObjectFromCursor(Cursor cursor) {
        try {
            // The entity class needs a no-argument constructor; a missing or inaccessible one
            // becomes the IllegalStateException below.
            T entity = mEntitySpec.type.getDeclaredConstructor().newInstance();
            for (EntitySpec.ColumnSpec column : mEntitySpec.columns) {
                // A column missing from the cursor leaves its field at whatever value the
                // constructor gave it.
                int index = cursor.getColumnIndex(column.name);
                if (index >= 0) {
                    readColumn(cursor, index, column.field, entity);
                }
            }
            for (Field field : mEntitySpec.manyToOne) {
                int index = cursor.getColumnIndex(field.getAnnotation(ManyToOne.class).mappedBy());
                if (index >= 0) {
                    // The foreign key is kept as text and looked up only when get is called; a
                    // NULL key gives a LazyEntity whose get returns null.
                    field.set(entity, new LazyEntity<>(repositoryOf(field), cursor.getString(index)));
                }
            }
            for (Field field : mEntitySpec.oneToMany) {
                // This runs after the columns are read, because the child query needs this
                // entity's id. Each list is loaded now, with one query per field for every row
                // read.
                Map<String, String> by = Collections.singletonMap(field.getAnnotation(OneToMany.class).mappedBy(), entity.getId());
                field.set(entity, repositoryOf(field).findBy(by));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + mEntitySpec.name, e);
        }
    }

    private BaseRepository<BaseEntity> repositoryOf(Field relation) {
        @SuppressWarnings("unchecked")
        Class<BaseEntity> type = (Class<BaseEntity>) EntitySpec.relatedType(relation);
        // This may create the related repository, and its table, on first use.
        return mDatabaseManager.getRepository(type);
    }

    private static void readColumn(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
        Class<?> t = field.getType();
        // A NULL leaves a primitive field at its current value, such as 0 or false.
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                field.set(entity, null);
            }
        } else if (t == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (t == int.class || t == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (t == short.class || t == Short.class) {
            field.set(entity, cursor.getShort(index));
        } else if (t == boolean.class || t == Boolean.class) {
            // values stores booleans as 1 or 0, and any nonzero integer reads as true.
            field.set(entity, cursor.getInt(index) != 0);
        } else if (t == double.class || t == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (t == float.class || t == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else {
            // Other types are parsed from the JSON text that values wrote, using the field's
            // generic type, so a List<String> field keeps its element type.
            field.set(entity, GSON.fromJson(cursor.getString(index), field.getGenericType()));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /// Writes
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Inserts the entity; a generated key is written back into it.
     */
    public void add(T entity) {
        run(mEntitySpec.prePersist, entity);
        // CONFLICT_ABORT makes a duplicate key fail instead of replacing the row.
        insert(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    /**
     * Inserts the entity, replacing the row with the same key.
     */
    public void addOrReplace(T entity) {
        // Replacing still counts as a persist, so the prePersist hooks run, not the preUpdate
        // ones.
        run(mEntitySpec.prePersist, entity);
        insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(T entity) {
        run(mEntitySpec.preUpdate, entity);
        // Every column, the key included, is written to the row whose _id equals the entity's id;
        // when no row matches, nothing changes.
        db().update(mEntitySpec.name, values(entity), EntitySpec.PRIMARY_KEY_COLUMN + " = ?",
                new String[]{entity.getId()});
    }

    /**
     * Updates the row with the entity's key, or inserts the entity when there is none.
     */
    public void addOrUpdate(T entity) {
        // An unsaved generated key always inserts without a lookup; otherwise exists chooses
        // between update and add.
        if (!isUnsaved(entity) && exists(entity.getId())) {
            update(entity);
        } else {
            add(entity);
        }
    }

    public void deleteById(Object id) {
        db().delete(mEntitySpec.name, EntitySpec.PRIMARY_KEY_COLUMN + " = ?", new String[]{String.valueOf(id)});
    }

    public void deleteBy(Map<String, ?> keyValues) {
        List<String> args = new ArrayList<>();
        // A null or empty map gives a null clause, which deletes every row.
        db().delete(mEntitySpec.name, where(keyValues, args), args.toArray(new String[0]));
    }

    public void deleteAll() {
        db().delete(mEntitySpec.name, null, null);
    }

    public Delete delete() {
        return new Delete(db(), mEntitySpec.name);
    }

    public Update update() {
        return new Update(db(), mEntitySpec.name);
    }

    private void insert(T entity, int conflictAlgorithm) {
        ContentValues values = values(entity);
        EntitySpec.ColumnSpec key = mEntitySpec.primaryKey;
        // SQLite assigns a generated key only while the key is unset; a key already set, such as
        // 7, is inserted as given.
        boolean generate = key != null && key.generate && isUnsaved(entity);
        if (generate) {
            // Without the column SQLite assigns the key; an unset 0 left in the values would be
            // stored as the key itself.
            values.remove(key.name);
        }
        long rowId = db().insertWithOnConflict(mEntitySpec.name, null, values, conflictAlgorithm);
        // A result of -1 means no row was inserted.
        if (rowId == -1) {
            throw new IllegalStateException("Cannot insert into " + mEntitySpec.name);
        }
        if (generate) {
            try {
                // The new row id becomes the key. It is narrowed to int unless the field is long
                // or Long, so row id 12 puts Integer 12 into an Integer field.
                key.field.set(entity, key.field.getType() == long.class || key.field.getType() == Long.class
                        ? (Object) rowId : (Object) (int) rowId);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // a generated key that SQLite has not assigned yet: null or 0
    private boolean isUnsaved(T entity) {
        EntitySpec.ColumnSpec key = mEntitySpec.primaryKey;
        // A key that is not generated always counts as saved, so addOrUpdate checks the table for
        // it.
        if (key == null || !key.generate) {
            return false;
        }
        try {
            Object id = key.field.get(entity);
            return id == null || ((Number) id).longValue() == 0;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private ContentValues values(T entity) {
        ContentValues values = new ContentValues();
        try {
            for (EntitySpec.ColumnSpec column : mEntitySpec.columns) {
                Object value = column.field.get(entity);
                if (value == null) {
                    // Nulls are written as NULL, so an update clears the column.
                    values.putNull(column.name);
                } else if (value instanceof String) {
                    values.put(column.name, (String) value);
                } else if (value instanceof Boolean) {
                    // Booleans become 1 or 0, matching the INTEGER column and the nonzero test in
                    // readColumn.
                    values.put(column.name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
                    // Integer types are widened to long; float and double are written as double.
                    values.put(column.name, ((Number) value).longValue());
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column.name, ((Number) value).doubleValue());
                } else {
                    // Any other type, such as a list, is stored as JSON text in a TEXT column.
                    values.put(column.name, GSON.toJson(value, column.field.getGenericType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Hooks run in the order getMethods lists them. A hook's own exception is rethrown as the
     * cause of an IllegalStateException, which stops the write before any SQL runs.
     */
    private static void run(List<Method> hooks, Object entity) {
        for (Method hook : hooks) {
            try {
                hook.invoke(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    // "a = ? AND b = ?" for the map's entries (IS NULL for null values); null when there are none
    private static String where(Map<String, ?> keyValues, List<String> args) {
        if (keyValues == null || keyValues.isEmpty()) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        for (Map.Entry<String, ?> entry : keyValues.entrySet()) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            // Example: {name="a", parent=null} gives "name = ? AND parent IS NULL" with args
            // ["a"]. A null value adds no argument, so placeholders and args stay aligned in the
            // map's iteration order.
            if (entry.getValue() == null) {
                sql.append(entry.getKey()).append(" IS NULL");
            } else {
                sql.append(entry.getKey()).append(" = ?");
                args.add(String.valueOf(entry.getValue()));
            }
        }
        return sql.toString();
    }
}
