// Stand-in for the consent sync endpoint, the maker's server, which can't be had here: a small HTTP
// server on this machine's loopback. A POST with a bearer token whose subject it reads is kept and
// printed under that subject and answered 204; without one it answers 401.
package consentsync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.auth.JwtToken;

public class ConsentSyncServer {
    private final HttpServer server;
    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    public ConsentSyncServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for the consent.sync.url setting. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The last body received for the subject, or null. */
    public String bodyFor(String subject) {
        return bodies.get(subject);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String subject = auth != null && auth.startsWith("Bearer ") ? new JwtToken(auth.substring(7)).getSubject() : null;
        if (!"POST".equals(exchange.getRequestMethod()) || subject == null) {
            exchange.sendResponseHeaders(401, -1);
        } else {
            bodies.put(subject, body);
            System.out.println("consent sync " + exchange.getRequestURI() + " for " + subject + ": " + body);
            exchange.sendResponseHeaders(204, -1);
        }
        exchange.close();
    }
}
