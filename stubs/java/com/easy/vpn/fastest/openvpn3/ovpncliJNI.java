// Stand-in for the OpenVPN 3 core's JNI library (libovpncli): pure Java, no native code. A
// "pointer" is a handle into the object table below; structs are field maps, vectors are lists,
// and a client handle holds an OpenVPNCore.
package com.easy.vpn.fastest.openvpn3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Handles are never reused because nextHandle only grows, so obj() on a freed handle throws
 * NullPointerException, whereas using a freed pointer in the native library is undefined
 * behaviour.
 */
public class ovpncliJNI {
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    /** A vector with the capacity reserve() asked for. */
    static final class Vec extends ArrayList<Long> {
        long reserved;
    }

    static long put(Object o) {
        long handle = nextHandle.getAndIncrement();
        objects.put(handle, o);
        return handle;
    }

    static void free(long p) {
        objects.remove(p);
    }

    @SuppressWarnings("unchecked")
    static <T> T obj(long p) {
        Object o = objects.get(p);
        if (o == null) {
            throw new NullPointerException("invalid handle " + p);
        }
        return (T) o;
    }

    static long struct(Object... fields) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            map.put((String) fields[i], fields[i + 1]);
        }
        return put(map);
    }

    static Object get(long p, String field) {
        return ovpncliJNI.<Map<String, Object>>obj(p).get(field);
    }

    private static void set(long p, String field, Object value) {
        ovpncliJNI.<Map<String, Object>>obj(p).put(field, value);
    }

    private static long copyStruct(long p) {
        return put(new HashMap<>(ovpncliJNI.<Map<String, Object>>obj(p)));
    }

    private static Vec vec(long p) {
        return obj(p);
    }

    private static void freeAll(List<Long> handles) {
        for (long h : handles) {
            free(h);
        }
        handles.clear();
    }

    // ClientAPI_KeyValue and the vector of them (elements are copies held by handle)
    public static long new_ClientAPI_KeyValue__SWIG_1(String key, String value) {
        return struct("key", key, "value", value);
    }

    public static void delete_ClientAPI_KeyValue(long p) {
        free(p);
    }

    public static long new_ClientAPI_KeyValueVector__SWIG_0() {
        return put(new Vec());
    }

    public static long new_ClientAPI_KeyValueVector__SWIG_1(long other, ClientAPI_KeyValueVector o) {
        Vec v = new Vec();
        for (long h : vec(other)) {
            v.add(copyStruct(h));
        }
        return put(v);
    }

    public static long new_ClientAPI_KeyValueVector__SWIG_2(int count, long kv, ClientAPI_KeyValue k) {
        Vec v = new Vec();
        for (int i = 0; i < count; i++) {
            v.add(copyStruct(kv));
        }
        return put(v);
    }

    public static void delete_ClientAPI_KeyValueVector(long p) {
        freeAll(vec(p));
        free(p);
    }

    public static void ClientAPI_KeyValueVector_doAdd__SWIG_0(long p, ClientAPI_KeyValueVector v, long kv, ClientAPI_KeyValue k) {
        vec(p).add(copyStruct(kv));
    }

    public static void ClientAPI_KeyValueVector_doAdd__SWIG_1(long p, ClientAPI_KeyValueVector v, int i, long kv, ClientAPI_KeyValue k) {
        vec(p).add(i, copyStruct(kv));
    }

    public static long ClientAPI_KeyValueVector_doGet(long p, ClientAPI_KeyValueVector v, int i) {
        return vec(p).get(i);
    }

    public static long ClientAPI_KeyValueVector_doRemove(long p, ClientAPI_KeyValueVector v, int i) {
        return vec(p).remove(i);
    }

    public static void ClientAPI_KeyValueVector_doRemoveRange(long p, ClientAPI_KeyValueVector v, int from, int to) {
        freeAll(vec(p).subList(from, to));
    }

    public static long ClientAPI_KeyValueVector_doSet(long p, ClientAPI_KeyValueVector v, int i, long kv, ClientAPI_KeyValue k) {
        return vec(p).set(i, copyStruct(kv));
    }

    public static int ClientAPI_KeyValueVector_doSize(long p, ClientAPI_KeyValueVector v) {
        return vec(p).size();
    }

    public static long ClientAPI_KeyValueVector_capacity(long p, ClientAPI_KeyValueVector v) {
        // Capacity here is only the larger of the biggest reserve() request and the size; for
        // example, reserve(10) then 3 adds gives 10, and 12 adds gives 12. A std::vector reports
        // its real allocation instead, which can exceed both.
        return Math.max(vec(p).reserved, vec(p).size());
    }

    public static void ClientAPI_KeyValueVector_reserve(long p, ClientAPI_KeyValueVector v, long n) {
        vec(p).reserved = Math.max(vec(p).reserved, n);
    }

    public static void ClientAPI_KeyValueVector_clear(long p, ClientAPI_KeyValueVector v) {
        freeAll(vec(p));
    }

    public static boolean ClientAPI_KeyValueVector_isEmpty(long p, ClientAPI_KeyValueVector v) {
        return vec(p).isEmpty();
    }

    // ClientAPI_LLVector (elements are the values themselves)
    public static long new_ClientAPI_LLVector__SWIG_0() {
        return put(new Vec());
    }

    public static long new_ClientAPI_LLVector__SWIG_1(long other, ClientAPI_LLVector o) {
        Vec v = new Vec();
        v.addAll(vec(other));
        return put(v);
    }

    public static long new_ClientAPI_LLVector__SWIG_2(int count, long value) {
        Vec v = new Vec();
        for (int i = 0; i < count; i++) {
            v.add(value);
        }
        return put(v);
    }

    public static void delete_ClientAPI_LLVector(long p) {
        free(p);
    }

    public static void ClientAPI_LLVector_doAdd__SWIG_0(long p, ClientAPI_LLVector v, long value) {
        vec(p).add(value);
    }

    public static void ClientAPI_LLVector_doAdd__SWIG_1(long p, ClientAPI_LLVector v, int i, long value) {
        vec(p).add(i, value);
    }

    public static long ClientAPI_LLVector_doGet(long p, ClientAPI_LLVector v, int i) {
        return vec(p).get(i);
    }

    public static long ClientAPI_LLVector_doRemove(long p, ClientAPI_LLVector v, int i) {
        return vec(p).remove(i);
    }

    public static void ClientAPI_LLVector_doRemoveRange(long p, ClientAPI_LLVector v, int from, int to) {
        vec(p).subList(from, to).clear();
    }

    public static long ClientAPI_LLVector_doSet(long p, ClientAPI_LLVector v, int i, long value) {
        return vec(p).set(i, value);
    }

    public static int ClientAPI_LLVector_doSize(long p, ClientAPI_LLVector v) {
        return vec(p).size();
    }

    public static long ClientAPI_LLVector_capacity(long p, ClientAPI_LLVector v) {
        return Math.max(vec(p).reserved, vec(p).size());
    }

    public static void ClientAPI_LLVector_reserve(long p, ClientAPI_LLVector v, long n) {
        vec(p).reserved = Math.max(vec(p).reserved, n);
    }

    public static void ClientAPI_LLVector_clear(long p, ClientAPI_LLVector v) {
        vec(p).clear();
    }

    public static boolean ClientAPI_LLVector_isEmpty(long p, ClientAPI_LLVector v) {
        return vec(p).isEmpty();
    }

    // ClientAPI_LogInfo
    public static long new_ClientAPI_LogInfo__SWIG_0() {
        return struct("text", "");
    }

    public static long new_ClientAPI_LogInfo__SWIG_1(String text) {
        return struct("text", text);
    }

    public static void delete_ClientAPI_LogInfo(long p) {
        free(p);
    }

    public static String ClientAPI_LogInfo_text_get(long p, ClientAPI_LogInfo l) {
        return (String) get(p, "text");
    }

    public static void ClientAPI_LogInfo_text_set(long p, ClientAPI_LogInfo l, String text) {
        set(p, "text", text);
    }

    // ClientAPI_ServerEntry
    public static long new_ClientAPI_ServerEntry() {
        return struct("server", "", "friendlyName", "");
    }

    public static void delete_ClientAPI_ServerEntry(long p) {
        free(p);
    }

    public static String ClientAPI_ServerEntry_server_get(long p, ClientAPI_ServerEntry e) {
        return (String) get(p, "server");
    }

    public static void ClientAPI_ServerEntry_server_set(long p, ClientAPI_ServerEntry e, String server) {
        set(p, "server", server);
    }

    public static String ClientAPI_ServerEntry_friendlyName_get(long p, ClientAPI_ServerEntry e) {
        return (String) get(p, "friendlyName");
    }

    public static void ClientAPI_ServerEntry_friendlyName_set(long p, ClientAPI_ServerEntry e, String name) {
        set(p, "friendlyName", name);
    }

    // ClientAPI_Config (peerInfo is copied in, as the core copies the vector)
    public static long new_ClientAPI_Config() {
        return struct("content", "", "googleDnsFallback", false, "tunPersist", false);
    }

    public static void delete_ClientAPI_Config(long p) {
        Object peerInfo = get(p, "peerInfo");
        if (peerInfo != null) {
            delete_ClientAPI_KeyValueVector((Long) peerInfo);
        }
        free(p);
    }

    public static void ClientAPI_Config_content_set(long p, ClientAPI_Config c, String content) {
        set(p, "content", content);
    }

    public static void ClientAPI_Config_serverOverride_set(long p, ClientAPI_Config c, String server) {
        set(p, "serverOverride", server);
    }

    public static void ClientAPI_Config_tunPersist_set(long p, ClientAPI_Config c, boolean persist) {
        set(p, "tunPersist", persist);
    }

    public static void ClientAPI_Config_googleDnsFallback_set(long p, ClientAPI_Config c, boolean fallback) {
        set(p, "googleDnsFallback", fallback);
    }

    public static void ClientAPI_Config_peerInfo_set(long p, ClientAPI_Config c, long v, ClientAPI_KeyValueVector vector) {
        Object old = get(p, "peerInfo");
        set(p, "peerInfo", new_ClientAPI_KeyValueVector__SWIG_1(v, vector));
        if (old != null) {
            delete_ClientAPI_KeyValueVector((Long) old);
        }
    }

    // ClientAPI_ProvideCreds
    public static long new_ClientAPI_ProvideCreds() {
        return struct("username", "", "password", "");
    }

    public static void delete_ClientAPI_ProvideCreds(long p) {
        free(p);
    }

    public static void ClientAPI_ProvideCreds_username_set(long p, ClientAPI_ProvideCreds c, String username) {
        set(p, "username", username);
    }

    public static void ClientAPI_ProvideCreds_password_set(long p, ClientAPI_ProvideCreds c, String password) {
        set(p, "password", password);
    }

    // Results and events made by the core: ClientAPI_EvalConfig, ClientAPI_Status, ClientAPI_Event
    public static void delete_ClientAPI_EvalConfig(long p) {
        free(p);
    }

    public static boolean ClientAPI_EvalConfig_error_get(long p, ClientAPI_EvalConfig e) {
        return (Boolean) get(p, "error");
    }

    public static String ClientAPI_EvalConfig_message_get(long p, ClientAPI_EvalConfig e) {
        return (String) get(p, "message");
    }

    public static void delete_ClientAPI_Status(long p) {
        free(p);
    }

    public static boolean ClientAPI_Status_error_get(long p, ClientAPI_Status s) {
        return (Boolean) get(p, "error");
    }

    public static String ClientAPI_Status_message_get(long p, ClientAPI_Status s) {
        return (String) get(p, "message");
    }

    public static void delete_ClientAPI_Event(long p) {
        free(p);
    }

    public static boolean ClientAPI_Event_error_get(long p, ClientAPI_Event e) {
        return (Boolean) get(p, "error");
    }

    public static String ClientAPI_Event_name_get(long p, ClientAPI_Event e) {
        return (String) get(p, "name");
    }

    public static String ClientAPI_Event_info_get(long p, ClientAPI_Event e) {
        return (String) get(p, "info");
    }

    // ClientAPI_OpenVPNClient: the handle holds the core, which calls back into the Java object
    public static long new_ClientAPI_OpenVPNClient() {
        return put(new OpenVPNCore());
    }

    public static void delete_ClientAPI_OpenVPNClient(long p) {
        free(p);
    }

    /**
     * memOwn and weakGlobal are ignored and the core keeps a strong reference to self, whereas a
     * SWIG director uses these flags for ownership and for holding a weak global reference.
     */
    public static void ClientAPI_OpenVPNClient_director_connect(ClientAPI_OpenVPNClient self, long p, boolean memOwn, boolean weakGlobal) {
        ovpncliJNI.<OpenVPNCore>obj(p).client = self;
    }

    public static long ClientAPI_OpenVPNClient_eval_config(long p, ClientAPI_OpenVPNClient self, long config, ClientAPI_Config c) {
        return ovpncliJNI.<OpenVPNCore>obj(p).evalConfig(config);
    }

    public static long ClientAPI_OpenVPNClient_provide_creds(long p, ClientAPI_OpenVPNClient self, long creds, ClientAPI_ProvideCreds c) {
        return ovpncliJNI.<OpenVPNCore>obj(p).provideCreds(creds);
    }

    public static long ClientAPI_OpenVPNClient_connect(long p, ClientAPI_OpenVPNClient self) {
        return ovpncliJNI.<OpenVPNCore>obj(p).connect();
    }

    public static void ClientAPI_OpenVPNClient_stop(long p, ClientAPI_OpenVPNClient self) {
        ovpncliJNI.<OpenVPNCore>obj(p).stop();
    }
}
