package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applies to types and methods; not readable through reflection at runtime.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@e.p1.c_2
@e.p1.d_2
@Retention(RetentionPolicy.CLASS)
public @interface TypeOrMethodAnnotation {
}
