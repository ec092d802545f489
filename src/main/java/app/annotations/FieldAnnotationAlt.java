package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field marker kept in class files, invisible to runtime reflection.
 */
@Target({ElementType.FIELD})
@e.p1.c_2
@e.p1.d_2
@Retention(RetentionPolicy.CLASS)
public @interface FieldAnnotationAlt {
}
