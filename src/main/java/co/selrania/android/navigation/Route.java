/*
 * Declares a method annotation kept at run time so destination methods can be found through
 * reflection. One method may list several URL patterns and an optional name, which defaults to
 * empty.
 */
package co.selrania.android.navigation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a destination method (returning primitive boolean) as the handler of the given URI
 * patterns. A pattern is the URI with each variable path segment written as {name}, e.g.
 * "app://artists/{id}".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Route {
    String[] url();

    String name() default "";
}
