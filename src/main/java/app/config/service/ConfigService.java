package app.config.service;

import e.t;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.athena.config.manager.data.ConfigResponse;

@t
public interface ConfigService {

    final class ConfigServiceDefaults {
    }

    /**
     * onError is optional; ConfigServiceImpl reports a null response through it too.
     */
    void fetchConfig(@NotNull RequestParams requestParams, @NotNull Function1<? super ConfigResponse, Unit> onResponse, @Nullable Function1<? super Throwable, Unit> onError);

    /**
     * ConfigServiceImpl always throws here.
     */
    void saveConfig(@NotNull ConfigResponse configResponse);
}
