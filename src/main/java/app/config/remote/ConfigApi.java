/*
 * Declares the remote config endpoint, which the athena HTTP service turns into requests.
 * postConfig sends a body with a Content-Type header, and getConfig sends query parameters; both
 * go to the same path on the host mapped by one base URL key.
 */
package app.config.remote;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import tv.athena.config.manager.data.ConfigResponse;
import tv.athena.http.api.IRequest;
import tv.athena.http.api.annotations.Body;
import tv.athena.http.api.annotations.Get;
import tv.athena.http.api.annotations.GetParamMap;
import tv.athena.http.api.annotations.Header;
import tv.athena.http.api.annotations.Post;

public interface ConfigApi {
    @Post(baseUrlMapping = "AppConfig_EnvHost_Key", url = "/configs/mob")
    @NotNull
    IRequest<ConfigResponse> postConfig(@Header(key = "Content-Type") @NotNull String contentType, @Body @NotNull String body);

    @Get(baseUrlMapping = "AppConfig_EnvHost_Key", url = "/configs/mob")
    @NotNull
    IRequest<ConfigResponse> getConfig(@GetParamMap @NotNull Map<String, String> params);
}
