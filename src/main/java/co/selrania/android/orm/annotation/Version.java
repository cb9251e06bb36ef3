package co.selrania.android.orm.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a column added to an existing table. The database manager adds the column with
 * {@link #defaultValue()} as its default, so rows stored before read that value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Version {
    /**
     * The SQL default of the added column; none when empty.
     */
    String defaultValue() default "";
}
