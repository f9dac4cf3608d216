/*
 * Stand-in for the game's pay server and the channel SDK's log-collection server: one small HTTP
 * server on loopback (JDK com.sun.net.httpserver). It keeps every form it receives, by path.
 * getSign.php answers {"data": MD5 hex of the posted fields sorted by name and joined as k=v&...};
 * handleOrder.php and the log path answer 200.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class LocalServer {
    public static final String SIGN_PATH = "/api/sdk_v4/server/vivo/getSign.php";
    public static final String ORDER_PATH = "/api/handleOrder.php";
    public static final String LOG_PATH = "/log/upload";

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String path : new String[] {SIGN_PATH, ORDER_PATH, LOG_PATH}) {
            server.createContext(path, this::handle);
        }
        server.start();
    }

    /** http://host:port of this server. */
    public String base() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The forms posted to this path, in the order they came. */
    public List<Map<String, String>> received(String path) {
        return received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>());
    }

    public void stop() {
        server.stop(0);
    }

    public static String sign(Map<String, String> fields) throws Exception {
        String joined = new TreeMap<>(fields).entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        byte[] digest = MessageDigest.getInstance("MD5").digest(joined.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String answer = "{}";
        try {
            if (path.equals(SIGN_PATH)) {
                answer = "{\"data\":\"" + sign(form) + "\"}";
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        received(path).add(form);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
