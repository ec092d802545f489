/*
 * Contract for config access: getConfigs fetches a ConfigResponse asynchronously and reports to
 * onResponse or to the optional onError, and updateConfigs accepts a response to apply.
 */
package app.config.service;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.athena.config.manager.data.ConfigResponse;

public interface ConfigService {

    final class ConfigServiceDefaults {
    }

    void getConfigs(@NotNull RequestParams requestParams, @NotNull Function1<? super ConfigResponse, Unit> onResponse, @Nullable Function1<? super Throwable, Unit> onError);

    void updateConfigs(@NotNull ConfigResponse configResponse);
}
