/*
 * Builds a column equality test and adds its value to args only when a placeholder is written, so
 * the count of ? marks always equals the count of values added.
 */
package co.selrania.android.orm.query.filter;

import java.util.List;

/**
 * column = value; a null value matches NULL columns.
 */
public class EqualsFilter implements IFilter {
    private final String mColumn;
    private final String mValue;

    public EqualsFilter(String column, String value) {
        mColumn = column;
        mValue = value;
    }

    @Override
    public String toSql(List<String> args) {
        if (mValue == null) {
            // SQL's "= NULL" never matches, so null is tested with IS NULL and adds no argument.
            return mColumn + " IS NULL";
        }
        args.add(mValue);
        return mColumn + " = ?";
    }
}
