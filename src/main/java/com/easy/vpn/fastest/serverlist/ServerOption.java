package com.easy.vpn.fastest.serverlist;

import android.content.Context;

import com.easy.vpn.fastest.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * One entry of the server list JSON: {"locale","ip","desc","proto","port"}. Two options are equal
 * when they name the same ip, port and proto.
 */
public class ServerOption implements Serializable {
    private final String locale;
    private final String ip;
    private final String desc;
    private final String proto;
    private final String port;

    public ServerOption(JSONObject json) {
        locale = json.optString("locale");
        ip = json.optString("ip");
        desc = json.optString("desc");
        proto = json.optString("proto");
        port = json.optString("port");
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("locale", locale).put("ip", ip).put("desc", desc)
                .put("proto", proto).put("port", port);
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getProto() {
        return proto;
    }

    /**
     * Country of the locale and the description, e.g. "SG" and "1" give "Singapore 1".
     */
    public String getName() {
        return new Locale("", locale).getDisplayCountry() + " " + desc;
    }

    /**
     * The drawable flag_<locale>, or flag_default for a country without one.
     */
    public int getFlag(Context ctx) {
        int id = ctx.getResources().getIdentifier("flag_" + locale.toLowerCase(Locale.ROOT), "drawable", ctx.getPackageName());
        return id != 0 ? id : R.drawable.flag_default;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerOption)) {
            return false;
        }
        ServerOption other = (ServerOption) o;
        return Objects.equals(ip, other.ip) && Objects.equals(port, other.port) && Objects.equals(proto, other.proto);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, port, proto);
    }

    @Override
    public String toString() {
        return "ServerOption{locale=" + locale + ", ip=" + ip + ", port=" + port + ", proto=" + proto + ", desc=" + desc + "}";
    }
}
