/*
 * Writes "column IN (...)" with one placeholder per value, appending each value to args in the
 * same order. For example, values x and y give "col IN (?, ?)" with args x, y.
 */
package co.selrania.android.orm.query.filter;

import java.util.List;

/**
 * column IN (values); an empty list matches no row.
 */
public class InFilter implements IFilter {
    private final String mColumn;
    private final List<String> mValues;

    public InFilter(String column, List<String> values) {
        mColumn = column;
        mValues = values;
    }

    @Override
    public String toSql(List<String> args) {
        StringBuilder sql = new StringBuilder(mColumn).append(" IN (");
        for (int i = 0; i < mValues.size(); i++) {
            sql.append(i > 0 ? ", ?" : "?");
            args.add(mValues.get(i));
        }
        return sql.append(")").toString();
    }
}
