package co.selrania.android.orm.annotation;

import co.selrania.android.orm.base.BaseRepository;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a table; the table is named by the class's simple name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
    /**
     * The repository that {@link co.selrania.android.orm.base.BaseDatabaseManager#getRepository} creates for
     * this entity; a plain BaseRepository by default.
     */
    @SuppressWarnings("rawtypes")
    Class<? extends BaseRepository> repositoryClass() default BaseRepository.class;
}
