package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Targets methods and constructors; kept in class files only, not at runtime.
 */
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@e.p1.c_2
@e.p1.d_2
@Retention(RetentionPolicy.CLASS)
public @interface MethodOrConstructorAnnotation {
}
