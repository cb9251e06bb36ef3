package co.selrania.android.orm.query.filter;

import java.util.List;

/**
 * A WHERE condition whose values are bound as arguments.
 */
public interface IFilter {
    /**
     * Returns the SQL selection, with a ? for each value, and appends the values to args in order.
     */
    String toSql(List<String> args);
}
