/*
 * Joins several filters into one parenthesised AND condition. Each child writes its own
 * placeholders and appends its values to the shared args list in turn, so the values stay in the
 * same order as the ? marks.
 */
package co.selrania.android.orm.query.filter;

import java.util.List;

/**
 * All the given filters hold.
 */
public class AndFilter implements IFilter {
    private final IFilter[] mFilters;

    public AndFilter(IFilter... filters) {
        mFilters = filters;
    }

    @Override
    public String toSql(List<String> args) {
        StringBuilder sql = new StringBuilder("(");
        for (int i = 0; i < mFilters.length; i++) {
            if (i > 0) {
                sql.append(" AND ");
            }
            // For example, an EqualsFilter on a and a LowerThanFilter on b give "(a = ? AND b <
            // ?)", with args holding a's value and then b's.
            sql.append(mFilters[i].toSql(args));
        }
        return sql.append(")").toString();
    }
}
