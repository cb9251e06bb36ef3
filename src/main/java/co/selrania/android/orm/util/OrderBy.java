/*
 * Pairs a column with an Order and joins a list of such terms into ORDER BY text. The column is
 * written into the SQL as given, followed by a space and the direction's name.
 */
package co.selrania.android.orm.util;

/**
 * One term of an ORDER BY clause.
 */
public class OrderBy {
    private final String mColumn;
    private final Order mOrder;

    private OrderBy(String column, Order order) {
        mColumn = column;
        mOrder = order;
    }

    public static OrderBy create(String column, Order order) {
        return new OrderBy(column, order);
    }

    /**
     * The terms as SQL, e.g. "priority ASC, name DESC"; null when there are none.
     */
    public static String toSql(Iterable<OrderBy> orderBys) {
        StringBuilder sql = new StringBuilder();
        if (orderBys != null) {
            for (OrderBy orderBy : orderBys) {
                if (sql.length() > 0) {
                    sql.append(", ");
                }
                sql.append(orderBy.mColumn).append(' ').append(orderBy.mOrder.name());
            }
        }
        // A null or empty list gives null rather than an empty string.
        return sql.length() > 0 ? sql.toString() : null;
    }
}
