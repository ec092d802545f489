package platform.core.util;

import java.util.concurrent.TimeUnit;

public final class TimeHelper {
    /**
     * Unit of the config refresh throttle; seconds, so the backoff retries (4 s and up) pass it.
     */
    public static final TimeUnit Interval = TimeUnit.SECONDS;
}
