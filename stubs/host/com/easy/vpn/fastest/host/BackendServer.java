// Stands in for the app's back-end HTTP servers (server list, remote config, connect metrics,
// feedback upload): one local server on https 127.0.0.1:443 for the host names in stubs/hosts,
// and the same endpoints over plain http on a free port.
package com.easy.vpn.fastest.host;

import app.account.SignInClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * GET /servers: the server list file, 401 without "Authorization: Bearer" and a valid token. GET|POST /configs/mob: the config file. GET /metrics/...:
 * recorded, answered "ok". POST /userFeedback: a multipart form whose files are stored in the data
 * directory. GET /files/NAME: a stored file, honouring "Range: bytes=N-". Everything else: 404.
 * Every request is recorded. Run: BackendServer SERVERS_JSON CONFIG_JSON DATA_DIR.
 */
public final class BackendServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    /** One request as received: its form fields and the files stored from it. */
    public static final class Received {
        public final String method;
        public final URI uri;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<File> files = new ArrayList<>();

        Received(String method, URI uri) {
            this.method = method;
            this.uri = uri;
        }
    }

    private final File serverList;
    private final File config;
    private final File dataDir;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpsServer https;
    private HttpServer http;

    public BackendServer(File serverList, File config, File dataDir) {
        this.serverList = serverList;
        this.config = config;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        new BackendServer(new File(args[0]), new File(args[1]), new File(args[2])).start();
    }

    /**
     * Waits up to a minute for port 443 when another run holds it.
     */
    public BackendServer start() throws Exception {
        dataDir.mkdirs();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/host/backend.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        for (int attempt = 0; https == null; attempt++) {
            try {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                if (attempt == 60) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            server.start();
        }
        return this;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        executor.shutdownNow();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /**
     * The first request whose path starts with pathPrefix, waiting up to timeoutMs; null if none came.
     */
    public Received await(String pathPrefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (Received r : received()) {
                if (r.uri.getPath().startsWith(pathPrefix)) {
                    return r;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Received request = new Received(exchange.getRequestMethod(), exchange.getRequestURI());
        String path = request.uri.getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean upload = path.equals("/userFeedback") && request.method.equals("POST");
        if (upload) {
            storeForm(exchange.getRequestHeaders().getFirst("Content-Type"), body, request);
        }
        received.add(request);
        try {
            if (path.equals("/servers")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Bearer ") || !SignInClient.isValid(auth.substring(7))) {
                    send(exchange, 401, "text/plain", "sign in".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", Files.readAllBytes(serverList.toPath()));
                }
            } else if (path.equals("/configs/mob")) {
                send(exchange, 200, "application/json", Files.readAllBytes(config.toPath()));
            } else if (path.startsWith("/metrics/")) {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (upload) {
                send(exchange, 200, "application/json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && new File(dataDir, path.substring(7)).isFile()) {
                sendFile(exchange, new File(dataDir, path.substring(7)));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        long length = file.length() - from;
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(range == null ? 200 : 206, length);
        try (InputStream in = new FileInputStream(file)) {
            in.skip(from);
            in.transferTo(exchange.getResponseBody());
        }
    }

    /**
     * Splits a multipart/form-data body on its boundary; file parts go to the data directory
     * under their file name, the others into the fields.
     */
    private void storeForm(String contentType, byte[] body, Received request) throws IOException {
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find()) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(2) == null) {
                request.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            } else {
                File file = new File(dataDir, new File(name.group(2)).getName());
                Files.write(file.toPath(), content);
                request.files.add(file);
            }
        }
    }
}
