/*
 * Builds and runs a DELETE on one table: where stores a filter, replacing any earlier one, and run
 * turns that filter into SQL with positional arguments.
 */
package co.selrania.android.orm.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrania.android.orm.query.filter.IFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A DELETE on one entity's table: {@code delete().where(filter).run()}.
 */
public class Delete {
    private final SQLiteDatabase mDatabase;
    private final String mTable;
    private IFilter mFilter;

    public Delete(SQLiteDatabase database, String table) {
        mDatabase = database;
        mTable = table;
    }

    public Delete where(IFilter filter) {
        mFilter = filter;
        return this;
    }

    /**
     * Deletes the matching rows (every row without a filter) and returns their number.
     */
    public int run() {
        List<String> args = new ArrayList<>();
        // The filter appends its ? arguments to args in placeholder order; with no filter the null
        // clause deletes every row.
        String where = mFilter != null ? mFilter.toSql(args) : null;
        return mDatabase.delete(mTable, where, args.toArray(new String[0]));
    }
}
