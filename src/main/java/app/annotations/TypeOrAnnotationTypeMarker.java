package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The ANNOTATION_TYPE target lets this also mark other annotation declarations.
 */
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
@e.p1.c_2
@e.p1.d_2
@Retention(RetentionPolicy.CLASS)
public @interface TypeOrAnnotationTypeMarker {
}
