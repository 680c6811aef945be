/*
 * Plain stand-in of the Twitter service, for this machine only (not the real service). It listens on
 * port 80 of the address that stubs/hosts gives api.twitter.com, and twitter4j reaches it through its
 * own configuration (src/test/resources/twitter4j.properties). It does the OAuth 1.0a sign-in that
 * TweetAuthActivity runs and keeps each posted status:
 *   POST /oauth/request_token   a request token for the oauth_callback of the Authorization header;
 *   GET  /oauth/authorize       the sign-in page of a request token (a screen name, Authorize, Cancel);
 *   POST /oauth/authorize       sends the browser back to the callback with oauth_token and
 *                               oauth_verifier, or with denied on Cancel;
 *   POST /oauth/access_token    an access token (with user_id and screen_name) for a verified request token;
 *   POST /1.1/statuses/update.json  keeps the status of an access token's user and answers it as JSON.
 * Signatures are not checked.
 * Start: java -Djdk.net.hosts.file=stubs/hosts -cp target/classes twitterserver.TwitterServer
 */
package twitterserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {

    public static final String HOST = "api.twitter.com";

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** A request token: its callback, then the screen name and verifier once the user authorized it. */
    private static class RequestToken {
        String callback;
        String screenName;
        String verifier;
    }

    private final Map<String, RequestToken> requestTokens = new ConcurrentHashMap<>();
    /** Access token -> screen name. */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new TwitterServer().start();
        System.out.println("Twitter stand-in on http://" + HOST + "/ (" + InetAddress.getByName(HOST).getHostAddress() + ")");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The texts posted so far, oldest first, each as "screen name: text". */
    public List<String> statuses() {
        synchronized (statuses) {
            return new ArrayList<>(statuses);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            params.putAll(oauthParams(exchange.getRequestHeaders().getFirst("Authorization")));
            if (path.equals("/oauth/request_token")) {
                requestToken(exchange, params);
            } else if (path.equals("/oauth/authorize")) {
                authorize(exchange, params);
            } else if (path.equals("/oauth/access_token")) {
                accessToken(exchange, params);
            } else if (path.equals("/1.1/statuses/update.json")) {
                update(exchange, params);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private void requestToken(HttpExchange exchange, Map<String, String> params) throws IOException {
        RequestToken request = new RequestToken();
        // When the Authorization header holds no oauth_callback, the stub stores "oob" and goes
        // on, whereas OAuth 1.0a makes oauth_callback a required parameter of the request-token
        // step.
        request.callback = params.getOrDefault("oauth_callback", "oob");
        String token = UUID.randomUUID().toString();
        requestTokens.put(token, request);
        send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
                + "&oauth_callback_confirmed=true");
    }

    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        String token = params.get("oauth_token");
        RequestToken request = token == null ? null : requestTokens.get(token);
        if (request == null) {
            send(exchange, 404, "text/html", "<html><body>This request token is unknown.</body></html>");
        } else if (exchange.getRequestMethod().equals("GET")) {
            // Sign-in takes only a screen name, with no password and no check that such an account
            // exists, unlike the real page, which asks the user to log in.
            send(exchange, 200, "text/html", "<!DOCTYPE html>\n<html><body><h1>Authorize the app to use your account?</h1>"
                    + "<form method=\"post\" action=\"/oauth/authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\""
                    + token + "\"><p>Screen name <input name=\"screen_name\"></p><input type=\"submit\" value=\"Authorize app\">"
                    + " <input type=\"submit\" name=\"cancel\" value=\"Cancel\"></form></body></html>\n");
        } else {
            String answer;
            if (params.containsKey("cancel")) {
                requestTokens.remove(token);
                answer = "denied=" + token;
            } else if (params.getOrDefault("screen_name", "").isEmpty()) {
                send(exchange, 400, "text/html", "<html><body>Enter your screen name.</body></html>");
                return;
            } else {
                request.screenName = params.get("screen_name");
                request.verifier = UUID.randomUUID().toString();
                answer = "oauth_token=" + token + "&oauth_verifier=" + request.verifier;
            }
            exchange.getResponseHeaders().set("Location", request.callback + (request.callback.contains("?") ? "&" : "?") + answer);
            send(exchange, 302, "text/plain", "");
        }
    }

    private void accessToken(HttpExchange exchange, Map<String, String> params) throws IOException {
        RequestToken request = requestTokens.get(params.getOrDefault("oauth_token", ""));
        if (request == null || request.verifier == null || !request.verifier.equals(params.get("oauth_verifier"))) {
            send(exchange, 401, "text/plain", "Invalid request token or verifier.");
            return;
        }
        requestTokens.remove(params.get("oauth_token"));
        // user_id counts the access tokens issued so far, starting at 1, so one screen name signed
        // in twice gets two ids, unlike Twitter, where user_id is the account's fixed id.
        int userId = users.size() + 1;
        String token = userId + "-" + UUID.randomUUID();
        users.put(token, request.screenName);
        send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
                + "&user_id=" + userId + "&screen_name=" + request.screenName);
    }

    private void update(HttpExchange exchange, Map<String, String> params) throws IOException {
        String screenName = users.get(params.getOrDefault("oauth_token", ""));
        if (screenName == null) {
            send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            return;
        }
        // A missing or empty status, a repeat of an earlier status and a text of any length are
        // all kept here, whereas Twitter refuses each of these with an error.
        String text = params.getOrDefault("status", "");
        statuses.add(screenName + ": " + text);
        System.out.println("@" + screenName + ": " + text);
        // The id is the status's 1-based place in the list, and the JSON holds only these few
        // fields, far fewer than Twitter's status object.
        long id = statuses.size();
        String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
        send(exchange, 200, "application/json", "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"created_at\":\"" + createdAt
                + "\",\"text\":\"" + json(text) + "\",\"user\":{\"screen_name\":\"" + json(screenName) + "\"}}");
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    /** The oauth_* values of an "Authorization: OAuth k="v", ..." header. */
    private static Map<String, String> oauthParams(String header) {
        Map<String, String> params = new HashMap<>();
        if (header != null && header.startsWith("OAuth ")) {
            Matcher matcher = OAUTH_PARAM.matcher(header);
            while (matcher.find()) {
                params.put(matcher.group(1), decode(matcher.group(2)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String json(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
