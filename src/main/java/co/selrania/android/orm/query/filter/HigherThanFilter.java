/*
 * Writes a "column > ?" selection and appends the single bound value to args. The column is
 * written into the SQL text as given.
 */
package co.selrania.android.orm.query.filter;

import java.util.List;

/**
 * column &gt; value.
 */
public class HigherThanFilter implements IFilter {
    private final String mColumn;
    private final String mValue;

    public HigherThanFilter(String column, String value) {
        mColumn = column;
        mValue = value;
    }

    @Override
    public String toSql(List<String> args) {
        args.add(mValue);
        return mColumn + " > ?";
    }
}
