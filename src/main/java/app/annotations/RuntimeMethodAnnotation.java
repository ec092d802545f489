package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike its siblings, RUNTIME retention lets reflection see it, as on
 * AppConfig.onRefreshConfigEvent.
 */
@Target({ElementType.METHOD})
@e.p1.c_2
@e.p1.d_2
@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeMethodAnnotation {
}
