/*
 * Replacement of the app's push registration server (PushUtility and GCMManager), written for this
 * project from the app's requests. It keeps the device tokens that are registered with it:
 * POST /register.php adds the form's token, POST /unregister.php removes it, and both answer "0"
 * when done (any other body is a failure to the app), "1" when the request holds no token.
 * GET /tokens lists the tokens it holds, one a line. It listens on port 80 of the address that the
 * host names push.alarm-service.example, push.api.example and push.app.example resolve to
 * (stubs/hosts through -Djdk.net.hosts.file). It sends no push messages.
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushServer {

    public static final String HOST = "push.alarm-service.example";

    private final Set<String> tokens = new LinkedHashSet<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new PushServer().start();
        System.out.println("Push registration server on http://" + HOST + "/ (registered tokens: /tokens)");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The registered tokens, in the order they came. */
    public synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/tokens")) {
            send(exchange, 200, String.join("\n", tokens));
        } else if (path.equals("/register.php") || path.equals("/unregister.php")) {
            String token = formValue(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "token");
            if (token == null || token.isEmpty()) {
                send(exchange, 200, "1");
            } else {
                if (path.equals("/register.php")) {
                    tokens.add(token);
                } else {
                    tokens.remove(token);
                }
                send(exchange, 200, "0");
            }
        } else {
            send(exchange, 404, "");
        }
    }

    private static String formValue(String form, String name) {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
