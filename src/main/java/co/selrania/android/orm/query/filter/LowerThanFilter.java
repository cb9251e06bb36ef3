/*
 * Writes a "column < ?" selection and appends the single bound value to args. The column is
 * written into the SQL text as given.
 */
package co.selrania.android.orm.query.filter;

import java.util.List;

/**
 * column &lt; value.
 */
public class LowerThanFilter implements IFilter {
    private final String mColumn;
    private final String mValue;

    public LowerThanFilter(String column, String value) {
        mColumn = column;
        mValue = value;
    }

    @Override
    public String toSql(List<String> args) {
        args.add(mValue);
        return mColumn + " < ?";
    }
}
