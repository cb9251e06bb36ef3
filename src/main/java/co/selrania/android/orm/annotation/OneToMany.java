package co.selrania.android.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A list field filled on load with the child rows whose {@link #mappedBy()} column holds this
 * entity's id. The list is not stored with the entity.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OneToMany {
    /**
     * The foreign-key column in the child table.
     */
    String mappedBy();
}
