package co.selrania.android.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A {@link co.selrania.android.orm.base.LazyEntity} field set on load; it resolves the row of the
 * target entity whose id is held in this entity's {@link #mappedBy()} column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ManyToOne {
    /**
     * The foreign-key column in this entity's table.
     */
    String mappedBy();
}
