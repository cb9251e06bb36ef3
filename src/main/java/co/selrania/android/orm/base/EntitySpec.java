/*
 * Reads an entity class's annotations once into the lists its repository uses: stored columns, the
 * key, relation fields and hook methods. The constructor sorts each non-static field the class
 * declares by its first matching annotation, so a field with @Column is never also treated as a
 * relation. createOrUpgrade turns the column list into a CREATE TABLE statement, and for a table
 * that already exists it adds only the columns the table lacks. The repository calls relatedType
 * to find the entity class behind a relation field.
 */
package co.selrania.android.orm.base;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.OneToMany;
import co.selrania.android.orm.annotation.PrePersist;
import co.selrania.android.orm.annotation.PreUpdate;
import co.selrania.android.orm.annotation.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * How one entity class maps to its table, read from its annotations.
 */
public class EntitySpec<T extends BaseEntity> {
    public static final String PRIMARY_KEY_COLUMN = "_id";

    /**
     * The table name: the entity's simple class name.
     */
    public final String name;
    final Class<T> type;
    final List<ColumnSpec> columns = new ArrayList<>();
    ColumnSpec primaryKey;
    final List<Field> oneToMany = new ArrayList<>();
    final List<Field> manyToOne = new ArrayList<>();
    final List<Method> prePersist = new ArrayList<>();
    final List<Method> preUpdate = new ArrayList<>();

    static class ColumnSpec {
        final Field field;
        final String name;
        /**
         * True only for the key column, and only when its generate flag is set.
         */
        final boolean generate;
        /**
         * Empty when the column's version gives no default.
         */
        final String defaultValue;

        ColumnSpec(Field field, String name, boolean generate, String defaultValue) {
            this.field = field;
            this.name = name;
            this.generate = generate;
            this.defaultValue = defaultValue;
        }

        /**
         * Integer and boolean fields map to INTEGER, float and double fields to REAL, and
         * everything else, JSON-stored objects included, to TEXT.
         */
        String sqlType() {
            Class<?> t = field.getType();
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                    || t == Short.class || t == boolean.class || t == Boolean.class) {
                return "INTEGER";
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            return "TEXT";
        }
    }

    EntitySpec(Class<T> type) {
        this.type = type;
        this.name = type.getSimpleName();
        // Only fields declared by this class are scanned; fields of a superclass are not stored.
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                // Made accessible so the repository can read and write private fields.
                field.setAccessible(true);
                PrimaryKey key = field.getAnnotation(PrimaryKey.class);
                // A key column is always named _id, whatever name @Column gives.
                String columnName = key != null ? PRIMARY_KEY_COLUMN
                        : column.name().isEmpty() ? field.getName() : column.name();
                ColumnSpec spec = new ColumnSpec(field, columnName, key != null && key.generate(),
                        column.version().defaultValue());
                columns.add(spec);
                if (key != null) {
                    primaryKey = spec;
                }
            } else if (field.isAnnotationPresent(OneToMany.class)) {
                field.setAccessible(true);
                oneToMany.add(field);
            } else if (field.isAnnotationPresent(ManyToOne.class)) {
                field.setAccessible(true);
                manyToOne.add(field);
            }
        }
        // getMethods lists only public methods, inherited ones included, so a hook that is not
        // public never runs.
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(PrePersist.class)) {
                prePersist.add(method);
            }
            if (method.isAnnotationPresent(PreUpdate.class)) {
                preUpdate.add(method);
            }
        }
    }

    /**
     * Creates the table, or adds the columns it lacks, each with its version's default value.
     */
    void createOrUpgrade(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table unchanged, so the columns it lacks are added
        // below.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            ColumnSpec column = columns.get(i);
            sql.append(i > 0 ? ", " : "").append(column.name).append(' ').append(column.sqlType());
            if (column == primaryKey) {
                // Only the key gets PRIMARY KEY, and its version default is not written.
                sql.append(column.generate ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            } else if (!column.defaultValue.isEmpty()) {
                // The default is quoted as a string literal, so "5" becomes '5', and SQLite's
                // column affinity converts it.
                sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(column.defaultValue));
            }
        }
        db.execSQL(sql.append(")").toString());

        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null)) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                // Names are compared in lower case because SQLite matches column names regardless
                // of case.
                existing.add(cursor.getString(nameIndex).toLowerCase());
            }
        }
        // Only missing columns are added; a column the table has but the class no longer declares
        // is kept.
        for (ColumnSpec column : columns) {
            if (!existing.contains(column.name.toLowerCase())) {
                String add = "ALTER TABLE " + name + " ADD COLUMN " + column.name + " " + column.sqlType();
                if (!column.defaultValue.isEmpty()) {
                    add += " DEFAULT " + DatabaseUtils.sqlEscapeString(column.defaultValue);
                }
                // Rows stored before take the added column's default, or NULL when there is none.
                db.execSQL(add);
            }
        }
    }

    /**
     * The entity class of a relation field: the element of a List, or the target of a LazyEntity.
     */
    static Class<?> relatedType(Field field) {
        // Example: List<Child> gives Child, and LazyEntity<? extends Child> gives Child through
        // the wildcard's upper bound.
        Type arg = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        if (arg instanceof WildcardType) {
            arg = ((WildcardType) arg).getUpperBounds()[0];
        }
        return (Class<?>) arg;
    }
}
