// Stand-in for the app's own backend, which can't be had here. Plain JDK HTTP server on
// 127.0.0.1 at a free port, started once per JVM. It answers each *.php call the app makes
// (under /do/, one "act" per call) from the data set in stubs/server/data/, and serves the files
// in its files/ folder under /files/, the app's own download link among them. A password in the
// URL's query is refused (code 400): the app sends it in a POST body. On start it points
// the online-config stand-in's setting (the system properties onlineconfig.baseURLIN, baseURLOUT
// and downloadURL) at itself.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    private static StubServer running;

    private final HttpServer http;
    private final File dataDir;
    private final Backend backend;

    /** Starts the server once per JVM and sets the online-config setting to it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer(new File(System.getProperty("stubserver.data", "stubs/server/data")));
        }
        return running;
    }

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        backend = new Backend(dataDir, baseUrl());
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.setProperty("onlineconfig.baseURLIN", baseUrl() + "do/");
        System.setProperty("onlineconfig.baseURLOUT", baseUrl() + "do/");
        System.setProperty("onlineconfig.downloadURL", baseUrl() + "files/update.apk");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                File files = new File(dataDir, "files");
                File file = new File(files, path.substring("/files/".length()));
                if (file.isFile() && file.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator)) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), contentType(file.getName()));
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if (params.containsKey("password")) {
                // A password goes in a POST body: one in the URL, which servers and proxies log, is refused.
                send(exchange, 200, "{\"code\":\"400\",\"message\":\"password in the URL\",\"data\":{}}"
                        .getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                return;
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            String json = backend.answer(name, params);
            send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String name) {
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
