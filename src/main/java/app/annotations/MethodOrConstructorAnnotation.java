/*
 * Member-less marker for methods and constructors; CLASS retention keeps it in compiled classes,
 * but runtime reflection cannot see it.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@kotlin.annotation.MustBeDocumented
@kotlin.annotation.Retention
@Retention(RetentionPolicy.CLASS)
public @interface MethodOrConstructorAnnotation {
}
