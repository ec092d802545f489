/*
 * The builder collects a retry count and a pause, and build turns them into an OkHttp interceptor
 * that re-sends the same request in a loop. Values are copied when build runs, so later setter
 * calls only affect later builds.
 */
package app.vpnservice.util.net;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.athena.klog.api.KLog;

/**
 * Builds an interceptor that repeats a failed call (an IOException or a non-2xx answer) up to
 * retryCount more times, delay milliseconds apart; the last outcome is passed on.
 */
public final class HttpConfig {

    public static final class Builder {
        /**
         * Defaults to 0, meaning a single attempt with no retry.
         */
        private int retryCount;
        private long delay;

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Interceptor build() {
            final int retries = retryCount;
            final long pause = delay;
            return chain -> {
                Request request = chain.request();
                // With retries 2 there are at most three attempts, numbered 0, 1 and 2; on attempt
                // 2 whatever response or exception comes back is passed on.
                for (int attempt = 0; ; attempt++) {
                    try {
                        Response response = chain.proceed(request);
                        if (response.isSuccessful() || attempt >= retries) {
                            return response;
                        }
                        // The rejected response is closed before retrying so its connection is
                        // released.
                        response.close();
                    } catch (IOException e) {
                        if (attempt >= retries) {
                            throw e;
                        }
                    }
                    KLog.i("HttpConfig", "retry %d of %s", attempt + 1, request.url());
                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException e) {
                        // The interceptor may only throw IOException, so an interrupted pause ends
                        // the call as an InterruptedIOException.
                        throw new InterruptedIOException();
                    }
                }
            };
        }
    }
}
