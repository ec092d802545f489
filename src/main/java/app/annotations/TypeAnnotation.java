/*
 * Member-less marker for type declarations, kept in class files under CLASS retention but absent
 * at runtime.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@kotlin.annotation.MustBeDocumented
@kotlin.annotation.Retention
@Retention(RetentionPolicy.CLASS)
public @interface TypeAnnotation {
}
