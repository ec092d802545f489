package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CLASS retention keeps this in class files but hidden from runtime reflection.
 */
@Target({ElementType.FIELD})
@e.p1.c_2
@e.p1.d_2
@Retention(RetentionPolicy.CLASS)
public @interface FieldAnnotation {
}
