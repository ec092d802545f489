/*
 * Member-less marker allowed on types and on annotation declarations, kept in class files but
 * unavailable through reflection at runtime.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@kotlin.annotation.MustBeDocumented
@kotlin.annotation.Retention
@Retention(RetentionPolicy.CLASS)
public @interface TypeOrAnnotationTypeMarker {
}
