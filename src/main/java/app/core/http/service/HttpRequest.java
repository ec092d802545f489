/*
 * Builds a fresh okhttp call from the current url, method, headers, params and body each time
 * execute or enqueue runs, so setters affect only later calls. execute blocks and returns null
 * after logging any failure. enqueue reports failures through onFailure, including non-2xx answers
 * and conversion errors raised by toResponse. toResponse reads the body as text, converts it with
 * HttpServiceImpl.readJson into resultType, and copies the headers into a map. cancel marks the
 * request and cancels the latest call; any call built afterwards is cancelled at once.
 */
package app.core.http.service;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import tv.athena.http.api.IRequest;
import tv.athena.http.api.IResponse;
import tv.athena.http.api.callback.ICallback;
import tv.athena.klog.api.KLog;

/**
 * One okhttp call: params go into the query, a POST sends the body with its Content-Type header.
 * Only a 2xx answer whose JSON reads into the result type counts as a response.
 */
final class HttpRequest<T> implements IRequest<T> {
    private static final String TAG = "HttpRequest";
    private final OkHttpClient client;
    private final Class<?> resultType;
    /**
     * Insertion-ordered, so headers and query parameters go out in the order they were added;
     * adding a key again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private String method;
    private String url;
    private Object body;
    /**
     * Written by newCall and read by cancel, possibly from another thread.
     */
    private volatile Call call;
    private volatile boolean canceled;

    HttpRequest(OkHttpClient client, String method, String url, Class<?> resultType) {
        this.client = client;
        this.method = method;
        this.url = url;
        this.resultType = resultType;
    }

    @Override
    public IResponse<T> execute() {
        try {
            return toResponse(newCall().execute());
        } catch (Exception e) {
            KLog.e(TAG, "execute " + url, e);
            return null;
        }
    }

    @Override
    public void enqueue(@NotNull ICallback<T> callback) {
        // newCall runs on the caller's thread, so a malformed URL throws from HttpUrl.get here
        // instead of reaching onFailure.
        newCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(HttpRequest.this, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                IResponse<T> result;
                try {
                    result = toResponse(response);
                } catch (Exception e) {
                    callback.onFailure(HttpRequest.this, e);
                    return;
                }
                callback.onResponse(result);
            }
        });
    }

    private Call newCall() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        RequestBody requestBody = null;
        // okhttp takes no body for GET; every other method gets the body's toString(), or an empty
        // string, typed by the Content-Type header or text/plain.
        if (!"GET".equals(method)) {
            String type = headers.get("Content-Type");
            requestBody = RequestBody.create(MediaType.parse(type == null ? "text/plain" : type), body == null ? "" : body.toString());
        }
        call = client.newCall(builder.method(method, requestBody).build());
        // A request cancelled before the call existed still ends at once, instead of running.
        if (canceled) {
            call.cancel();
        }
        return call;
    }

    @SuppressWarnings("unchecked")
    private IResponse<T> toResponse(Response response) throws Exception {
        try (Response r = response) {
            // The body is read before the status check so it is consumed in every case and closed
            // with the response.
            String text = r.body().string();
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code() + " " + r.message());
            }
            Map<String, String> responseHeaders = new LinkedHashMap<>();
            for (String name : r.headers().names()) {
                // For a header sent more than once, okhttp's header() gives the last value, so
                // only that value is kept.
                responseHeaders.put(name, r.header(name));
            }
            T result = (T) HttpServiceImpl.readJson(text, resultType);
            int code = r.code();
            return new IResponse<T>() {
                @Override
                public T getResult() {
                    return result;
                }

                @Override
                public IRequest<T> getRequest() {
                    return HttpRequest.this;
                }

                @Override
                public int getStatusCode() {
                    return code;
                }

                @Override
                public Map<String, String> getHeaders() {
                    return responseHeaders;
                }

                @Override
                public String getHeader(@NotNull String key) {
                    return responseHeaders.get(key);
                }
            };
        }
    }

    @Override
    public boolean cancel() {
        canceled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        // True only when a call had already been built for cancel to act on; the canceled flag is
        // set either way.
        return current != null;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public IRequest<T> setUrl(@NotNull String url) {
        this.url = url;
        return this;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public IRequest<T> setMethod(@NotNull String method) {
        this.method = method;
        return this;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public IRequest<T> addHttpParam(@NotNull String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public IRequest<T> addHttpParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    @Override
    public Map<String, String> getHttpParams() {
        return params;
    }

    @Override
    public String getHttpParam(@NotNull String key) {
        return params.get(key);
    }

    @Override
    public IRequest<T> addHeader(@NotNull String key, String value) {
        headers.put(key, value);
        return this;
    }

    @Override
    public IRequest<T> addHeaders(Map<String, String> header) {
        if (header != null) {
            headers.putAll(header);
        }
        return this;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getHeader(@NotNull String key) {
        return headers.get(key);
    }

    @Override
    public void setBody(@NotNull Object body) {
        this.body = body;
    }
}
