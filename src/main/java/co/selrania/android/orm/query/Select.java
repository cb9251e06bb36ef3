/*
 * Collects a filter and an ordering for one table, then runs them as a cursor, a list of entities,
 * the first match or a count. The repository builds the entities and closes their cursor, while
 * cursor() hands an open cursor to the caller, who must close it. where and orderBy replace
 * earlier settings, and every terminal call rebuilds the SQL, so one Select can be run more than
 * once.
 */
package co.selrania.android.orm.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.util.OrderBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SELECT on one entity's table: {@code select().where(filter).orderBy(order).all()}.
 */
public class Select<T extends BaseEntity> {
    private final BaseRepository<T> mRepository;
    private final SQLiteDatabase mDatabase;
    private final String mTable;
    private IFilter mFilter;
    private List<OrderBy> mOrderBy;

    public Select(BaseRepository<T> repository, SQLiteDatabase database, String table) {
        mRepository = repository;
        mDatabase = database;
        mTable = table;
    }

    /**
     * Keeps the rows the filter matches; a null filter keeps every row.
     */
    public Select<T> where(IFilter filter) {
        mFilter = filter;
        return this;
    }

    public Select<T> orderBy(OrderBy... orderBy) {
        mOrderBy = Arrays.asList(orderBy);
        return this;
    }

    public Cursor cursor() {
        return query(null);
    }

    public List<T> all() {
        return mRepository.getObjectListFromCursor(cursor());
    }

    /**
     * The first matching entity, or null when none matches.
     */
    public T first() {
        // The limit "1" makes SQLite stop after one row, so the whole table is not read.
        List<T> list = mRepository.getObjectListFromCursor(query("1"));
        return list.isEmpty() ? null : list.get(0);
    }

    public int count() {
        List<String> args = new ArrayList<>();
        // Ordering is left out of the count, since it cannot change the number.
        String where = mFilter != null ? " WHERE " + mFilter.toSql(args) : "";
        try (Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM " + mTable + where, args.toArray(new String[0]))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private Cursor query(String limit) {
        List<String> args = new ArrayList<>();
        // The filter fills args in the same order as its placeholders.
        String where = mFilter != null ? mFilter.toSql(args) : null;
        return mDatabase.query(mTable, null, where, args.toArray(new String[0]), null, null,
                OrderBy.toSql(mOrderBy), limit);
    }
}
