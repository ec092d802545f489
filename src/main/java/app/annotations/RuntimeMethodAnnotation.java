/*
 * Member-less method marker with RUNTIME retention, so reflection can find it while running; it
 * marks AppConfig.onRefreshConfigEvent.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@kotlin.annotation.MustBeDocumented
@kotlin.annotation.Retention
@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeMethodAnnotation {
}
