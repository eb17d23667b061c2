// Stand-in for the breached-passwords range service (a server that cannot be had here): an HTTP server on 127.0.0.1
// that answers GET /range/{first five hex digits of a SHA-1} with the rest of each breached password's hash that
// starts so ("SUFFIX:COUNT" lines), from the passwords a test or try told it are breached (none otherwise). The app
// reaches it through its address setting (system property "pwned.base.url").
package standin.pwned;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PwnedPasswordsServer {

    private final HttpServer server;
    /** upper-case SHA-1 hex of each breached password -> times seen */
    private final Map<String, Integer> breached = new ConcurrentHashMap<>();

    public PwnedPasswordsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/range/", this::range);
    }

    public PwnedPasswordsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addBreached(String password) {
        breached.merge(sha1(password), 1, Integer::sum);
    }

    private void range(HttpExchange exchange) throws IOException {
        String prefix = exchange.getRequestURI().getPath().substring("/range/".length()).toUpperCase();
        StringBuilder answer = new StringBuilder();
        if (prefix.matches("[0-9A-F]{5}")) {
            breached.forEach((hash, count) -> {
                if (hash.startsWith(prefix)) {
                    answer.append(hash.substring(5)).append(':').append(count).append("\r\n");
                }
            });
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(prefix.matches("[0-9A-F]{5}") ? 200 : 400, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String sha1(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
