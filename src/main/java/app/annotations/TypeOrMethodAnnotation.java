/*
 * Member-less marker usable on types and on methods; CLASS retention records it in bytecode
 * without exposing it to reflection.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@kotlin.annotation.MustBeDocumented
@kotlin.annotation.Retention
@Retention(RetentionPolicy.CLASS)
public @interface TypeOrMethodAnnotation {
}
