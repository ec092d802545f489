/*
 * Describes one config query and renders it as request parameters. The main constructor stores the
 * five business fields and snapshots app version, OS, channel, network and device model from the
 * application context, which must already be set or a NullPointerException results. toMap then
 * emits those ten values in fixed order, each of which customParams can override. The mask
 * constructor and the no-arg constructor fill in defaults, and the bss code then comes from
 * AppConfig's refresh key at construction time.
 */
package app.config.service;

import android.content.Context;
import android.os.Build;

import app.config.AppConfig;

import app.util.AppContextHolder;
import app.util.DeviceInfoProvider;
import app.util.MarketChannel;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.athena.util.NetworkUtils;

public final class RequestParams {
    @NotNull
    public String bssCode;
    public long bssVersion;
    @NotNull
    public String bssMode;
    @Nullable
    public String extendInfo;
    /**
     * Only keys matching the ten names toMap emits have any effect; other entries are never sent.
     */
    @Nullable
    public Map<String, String> customParams;
    public String version;
    public String client;
    public String osVersion;
    public String market;
    public String net;
    public String isp;
    public String model;

    public RequestParams(@NotNull String bssCode, long bssVersion, @NotNull String bssMode, @Nullable String extendInfo, @Nullable Map<String, String> customParams) {
        this.bssCode = bssCode;
        this.bssVersion = bssVersion;
        this.bssMode = bssMode;
        this.extendInfo = extendInfo;
        this.customParams = customParams;
        Context context = AppContextHolder.getContext();
        if (context == null) {
            throw new NullPointerException();
        }
        this.version = DeviceInfoProvider.getVersion(context).getName();
        this.client = "android";
        this.osVersion = Build.VERSION.RELEASE;
        this.market = MarketChannel.getChannel(context);
        // Network and carrier names are captured once, so a long-lived instance keeps reporting
        // the values from its creation.
        this.net = NetworkUtils.getNetworkName(context);
        this.isp = NetworkUtils.getIspName(context);
        this.model = Build.MODEL;
    }

    // Values from customParams take precedence over the collected defaults.
    @NotNull
    public final Map<String, String> toMap() {
        String code;
        String value;
        // Insertion order keeps the ten entries in the order they are put below.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Map<String, String> map = this.customParams;
        // A null map, or a missing or null entry, falls back to the field; e.g. customParams
        // {bssCode=x} gives bssCode=x, while the other nine come from fields.
        if (map == null || (code = map.get("bssCode")) == null) {
            code = this.bssCode;
        }
        params.put("bssCode", code);
        if (map == null || (value = map.get("bssVersion")) == null) {
            // Overrides arrive as strings, so the numeric field is converted too; bssVersion 0
            // becomes "0".
            value = String.valueOf(this.bssVersion);
        }
        params.put("bssVersion", value);
        if (map == null || (value = map.get("bssMode")) == null) {
            value = this.bssMode;
        }
        params.put("bssMode", value);
        if (map == null || (value = map.get("version")) == null) {
            value = this.version;
        }
        params.put("version", value);
        if (map == null || (value = map.get("client")) == null) {
            value = this.client;
        }
        params.put("client", value);
        if (map == null || (value = map.get("osVersion")) == null) {
            value = this.osVersion;
        }
        params.put("osVersion", value);
        if (map == null || (value = map.get("market")) == null) {
            value = this.market;
        }
        params.put("market", value);
        if (map == null || (value = map.get("net")) == null) {
            value = this.net;
        }
        params.put("net", value);
        if (map == null || (value = map.get("isp")) == null) {
            value = this.isp;
        }
        params.put("isp", value);
        if (map == null || (value = map.get("model")) == null) {
            value = this.model;
        }
        params.put("model", value);
        return params;
    }

    @NotNull
    public final String getBssCode() {
        return this.bssCode;
    }

    /**
     * Setters change what later toMap calls return; the device fields have no setters and stay
     * fixed.
     */
    public final void setBssCode(@NotNull String bssCode) {
        this.bssCode = bssCode;
    }

    public final void setBssMode(@NotNull String bssMode) {
        this.bssMode = bssMode;
    }

    public final void setBssVersion(long bssVersion) {
        this.bssVersion = bssVersion;
    }

    @Nullable
    public final String getExtendInfo() {
        return this.extendInfo;
    }

    public final void setExtendInfo(@Nullable String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public final void setCustomParams(@Nullable Map<String, String> customParams) {
        this.customParams = customParams;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public RequestParams(String bssCode, long bssVersion, String bssMode, String extendInfo, Map customParams, int mask, DefaultConstructorMarker marker) {
        // Bits map to arguments in order: 1 sets bssCode to the refresh key, 2 sets bssVersion to
        // 0, 4 sets bssMode to "all", 8 sets extendInfo to "" and 16 sets customParams to null;
        // e.g. mask 6 keeps the given code, extendInfo and customParams.
        this((mask & 1) != 0 ? AppConfig.INSTANCE.getRefreshKey() : bssCode, (mask & 2) != 0 ? 0L : bssVersion, (mask & 4) != 0 ? "all" : bssMode, (mask & 8) != 0 ? "" : extendInfo, (mask & 16) != 0 ? null : customParams);
    }

    public RequestParams() {
        // 31 is 1+2+4+8+16, so every argument takes its default and all the nulls passed here are
        // replaced.
        this(null, 0L, null, null, null, 31, null);
    }
}
