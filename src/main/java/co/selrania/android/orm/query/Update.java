/*
 * Builds and runs an UPDATE on one table: set collects column values as text, where stores a
 * filter and replaces any earlier one, and run applies the values to the matching rows.
 */
package co.selrania.android.orm.query;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import co.selrania.android.orm.query.filter.IFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * An UPDATE on one entity's table: {@code update().where(filter).set(column, value).run()}.
 */
public class Update {
    private final SQLiteDatabase mDatabase;
    private final String mTable;
    private final ContentValues mValues = new ContentValues();
    private IFilter mFilter;

    public Update(SQLiteDatabase database, String table) {
        mDatabase = database;
        mTable = table;
    }

    public Update where(IFilter filter) {
        mFilter = filter;
        return this;
    }

    public Update set(String column, String value) {
        // Setting the same column again keeps the last value. Values are bound as text, so
        // SQLite's column affinity converts numbers written into INTEGER or REAL columns.
        mValues.put(column, value);
        return this;
    }

    /**
     * Updates the matching rows (every row without a filter) and returns their number.
     */
    public int run() {
        List<String> args = new ArrayList<>();
        String where = mFilter != null ? mFilter.toSql(args) : null;
        // The values are kept after running, so a second run applies the same changes again.
        return mDatabase.update(mTable, mValues, where, args.toArray(new String[0]));
    }
}
