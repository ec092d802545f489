/*
 * Groups two source-only annotations, which the compiler discards, and an empty listener
 * interface; none declares any members.
 */
package app.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ConfigCallbacks {

    @Retention(RetentionPolicy.SOURCE)
    @interface ConfigKeyAnnotation {
    }

    interface ConfigListener {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ConfigValueAnnotation {
    }
}
