// Stand-in for DigitalOcean's API (a service that cannot be had here): an HTTP server on 127.0.0.1 (free port) that
// answers GET /v2/droplets, signed with "Authorization: Bearer <token>", with the droplets a test or try gave that
// token (name, size, region, a public and a private IPv4 network), and refuses any other token with 401. The app
// reaches it through its address setting (system property "digitalocean.base.url").
package standin.digitalocean;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DigitalOceanServer {

    private final HttpServer server;
    /** token -> its droplets */
    private final Map<String, List<Map<String, Object>>> droplets = new ConcurrentHashMap<>();

    public DigitalOceanServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/droplets", this::droplets);
    }

    public DigitalOceanServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A droplet of the account the token signs in; the token is known from then on. */
    public void addDroplet(String token, String name, String size, String region, String publicIp, String privateIp) {
        List<Map<String, Object>> v4 = new ArrayList<>();
        v4.add(network(publicIp, "public"));
        v4.add(network(privateIp, "private"));
        Map<String, Object> droplet = new LinkedHashMap<>();
        List<Map<String, Object>> account = droplets.computeIfAbsent(token, key -> new ArrayList<>());
        droplet.put("id", account.size() + 1);
        droplet.put("name", name);
        droplet.put("size_slug", size);
        droplet.put("region", Map.of("slug", region));
        droplet.put("networks", Map.of("v4", v4, "v6", new ArrayList<>()));
        account.add(droplet);
    }

    private static Map<String, Object> network(String ip, String type) {
        Map<String, Object> network = new LinkedHashMap<>();
        network.put("ip_address", ip);
        network.put("type", type);
        return network;
    }

    private void droplets(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        List<Map<String, Object>> list = authorization != null && authorization.startsWith("Bearer ")
                ? droplets.get(authorization.substring("Bearer ".length())) : null;
        Map<String, Object> answer = new LinkedHashMap<>();
        int status;
        if (list == null) {
            status = 401;
            answer.put("id", "unauthorized");
            answer.put("message", "Unable to authenticate you");
        } else {
            status = 200;
            answer.put("droplets", list);
            answer.put("links", Map.of());
            answer.put("meta", Map.of("total", list.size()));
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
