/*
 * Builds proxy implementations of HTTP service interfaces whose methods carry Get or Post
 * annotations. Each proxied call turns the method's annotations and arguments into an HttpRequest
 * that uses the shared okhttp client; the request is returned unsent. readJson, with toMap and
 * toList, fills an instance of a given class from JSON text by reflection.
 */
package app.core.http.service;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.athena.http.api.IHttpService;
import tv.athena.http.api.annotations.Body;
import tv.athena.http.api.annotations.Get;
import tv.athena.http.api.annotations.GetParamMap;
import tv.athena.http.api.annotations.Header;
import tv.athena.http.api.annotations.Post;

/**
 * IHttpService over okhttp. A method's base URL is the system property named by its
 * baseUrlMapping key, https://config.example when unset.
 */
public final class HttpServiceImpl implements IHttpService {
    static final String DEFAULT_BASE_URL = "https://config.example";
    /**
     * One client serves every request from every proxy this instance creates.
     */
    final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .build();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        // The handler runs on every call to any method of the interface.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            Get get = method.getAnnotation(Get.class);
            Post post = method.getAnnotation(Post.class);
            // Get takes precedence when a method carries both annotations.
            String mapping = get != null ? get.baseUrlMapping() : post.baseUrlMapping();
            String url = System.getProperty(mapping, DEFAULT_BASE_URL) + (get != null ? get.url() : post.url());
            // The declared return type must be generic with a plain class argument, such as
            // X<Config> giving Config, because the next line casts it to Class.
            Type resultType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
            HttpRequest<Object> request = new HttpRequest<>(client, get != null ? "GET" : "POST", url, (Class<?>) resultType);
            Annotation[][] marks = method.getParameterAnnotations();
            // The annotation rows line up with args by index; a parameter without annotations adds
            // nothing.
            for (int i = 0; i < marks.length; i++) {
                for (Annotation mark : marks[i]) {
                    if (mark instanceof GetParamMap) {
                        request.addHttpParams((Map<String, String>) args[i]);
                    } else if (mark instanceof Header) {
                        request.addHeader(((Header) mark).key(), (String) args[i]);
                    } else if (mark instanceof Body) {
                        request.setBody(args[i]);
                    }
                }
            }
            // The caller receives the request object itself and decides when it runs.
            return request;
        });
    }

    /**
     * Fills a new resultType from the JSON object by field name: text, numbers, booleans, maps of
     * text and lists of text. Fields the JSON lacks keep their initial values.
     */
    static Object readJson(String text, Class<?> resultType) throws Exception {
        // A String result gets the raw text, which is not parsed.
        if (resultType == String.class) {
            return text;
        }
        JSONObject json = new JSONObject(text);
        // The result class needs a no-argument constructor.
        Object result = resultType.getDeclaredConstructor().newInstance();
        // Only fields declared on resultType itself are read, not inherited ones.
        for (Field field : resultType.getDeclaredFields()) {
            String name = field.getName();
            // isNull is true both for a missing key and for a JSON null, so both leave the field's
            // initial value.
            if (Modifier.isStatic(field.getModifiers()) || json.isNull(name)) {
                continue;
            }
            // Needed so private fields can be written.
            field.setAccessible(true);
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(result, json.getString(name));
            } else if (type == int.class) {
                field.setInt(result, json.getInt(name));
            } else if (type == long.class) {
                field.setLong(result, json.getLong(name));
            } else if (type == boolean.class) {
                field.setBoolean(result, json.getBoolean(name));
            } else if (Map.class.isAssignableFrom(type)) {
                field.set(result, toMap(json.getJSONObject(name)));
            } else if (List.class.isAssignableFrom(type)) {
                field.set(result, toList(json.getJSONArray(name)));
            }
        }
        return result;
    }

    /**
     * Each value is read with getString, keyed by its JSON name.
     */
    private static HashMap<String, String> toMap(JSONObject object) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }

    /**
     * Keeps the array's order.
     */
    private static ArrayList<String> toList(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
