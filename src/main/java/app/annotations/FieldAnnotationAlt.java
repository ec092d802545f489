/*
 * Second member-less field marker with the same CLASS retention, so it stays in bytecode but is
 * invisible to runtime reflection.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@kotlin.annotation.MustBeDocumented
@kotlin.annotation.Retention
@Retention(RetentionPolicy.CLASS)
public @interface FieldAnnotationAlt {
}
