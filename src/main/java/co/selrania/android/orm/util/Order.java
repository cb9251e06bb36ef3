/*
 * Sort direction for OrderBy. The constant's name() is written straight into the SQL as ASC or
 * DESC.
 */
package co.selrania.android.orm.util;

public enum Order {
    ASC,
    DESC
}
