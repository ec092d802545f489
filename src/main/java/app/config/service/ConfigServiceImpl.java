/*
 * Fetches configs by building a request through ConfigRequestSender and enqueuing it with a
 * RequestCallback that routes the outcome to the caller's functions; updateConfigs always throws.
 */
package app.config.service;


import app.config.remote.ConfigRequestSender;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.athena.config.manager.data.ConfigResponse;

public final class ConfigServiceImpl implements ConfigService {
    @Override
    public void updateConfigs(@NotNull ConfigResponse configResponse) {
        throw new RuntimeException("Not Support operation");
    }

    @Override
    public void getConfigs(@NotNull RequestParams requestParams, @NotNull Function1<? super ConfigResponse, Unit> onResponse, @Nullable Function1<? super Throwable, Unit> onError) {
        // RequestCallback takes onError first; errors thrown while the request is built reach the
        // caller directly, not onError.
        ConfigRequestSender.INSTANCE.fetchConfig(requestParams).enqueue(new RequestCallback(onError, onResponse));
    }
}
