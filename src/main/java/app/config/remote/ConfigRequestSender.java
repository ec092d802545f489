/*
 * Turns RequestParams into a ready config request. When EmptyChecks reports extendInfo as
 * non-empty, the parameters go out as a JSON POST body; otherwise they go as GET query parameters.
 * Either way the HTTP service comes from ServiceLocator, and its absence raises
 * NullPointerException. Any failure, checked or not, leaves the method unwrapped through
 * sneakyThrow.
 */
package app.config.remote;

import app.config.service.RequestParams;

import app.core.service.ServiceLocator;
import app.util.EmptyChecks;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import tv.athena.config.manager.data.ConfigResponse;
import tv.athena.http.api.IHttpService;
import tv.athena.http.api.IRequest;

public final class ConfigRequestSender {
    public static final ConfigRequestSender INSTANCE = new ConfigRequestSender();

    @NotNull
    public final IRequest<ConfigResponse> fetchConfig(@NotNull RequestParams requestParams) {
        try {
            IHttpService service;
            // With extend info the parameters are posted as JSON, otherwise sent as query parameters.
            if (!EmptyChecks.isEmpty(requestParams.getExtendInfo())) {
                // The body carries every toMap entry plus extendInfo parsed into a nested object,
                // so extendInfo must hold JSON object text or the JSONObject constructor throws.
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : requestParams.toMap().entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put("extendInfo", new JSONObject(requestParams.getExtendInfo()));
                service = ServiceLocator.INSTANCE.getService(IHttpService.class);
                if (service == null) {
                    throw new NullPointerException();
                }
                ConfigApi configApi = service.create(ConfigApi.class);
                String body = jsonObject.toString();
                return configApi.postConfig("application/json", body);
            }
            service = ServiceLocator.INSTANCE.getService(IHttpService.class);
            if (service == null) {
                throw new NullPointerException();
            }
            // Without extendInfo, the ten toMap entries become query parameters.
            return service.create(ConfigApi.class).getConfig(requestParams.toMap());
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw statement only satisfies the compiler's return
            // check.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
