/*
 * Replacement of the app's news site (MenuActivity.NEWS_URL, NewsActivity.NEWS_URL) and of its web
 * pages (SettingUsageActivity, CreditActivity), written for this project from the app's requests.
 * It computes its answers from the news items in its data folder's news.txt: /feed?cat=N is an RSS
 * channel of category N's items, newest first, with the title, titleJP, titleEN and link of each
 * item that MoeCommunicationXmlParser.GetXmlResultNews reads; /app/news is the news page listing
 * them all. /webview/<file> serves the files of its webview folder. It listens on port 80 of the
 * address that the host names news.example, help.example and app-host.example resolve to
 * (stubs/hosts through -Djdk.net.hosts.file).
 */
package newsfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class NewsFeedServer {

    public static final String HOST = "news.example";
    static final String PAGE_URL = "http://" + HOST + "/app/news";

    private final File dataDir;
    private HttpServer server;

    public NewsFeedServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        NewsFeedServer server = new NewsFeedServer(new File(args.length > 0 ? args[0] : "stubs/newsfeed"));
        server.start();
        System.out.println("News feed on http://" + HOST + "/ with the items in " + new File(server.dataDir, "news.txt"));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A news item: date (yyyy-MM-dd), category, Japanese and English title. */
    private List<String[]> readItems() throws IOException {
        List<String[]> items = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, "news.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && line.split("\t").length == 4) {
                items.add(line.split("\t"));
            }
        }
        items.sort((a, b) -> b[0].compareTo(a[0]));
        return items;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            if (path.equals("/feed")) {
                String category = query != null && query.startsWith("cat=") ? query.substring(4) : null;
                send(exchange, 200, "application/rss+xml", feed(category).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/app/news")) {
                send(exchange, 200, "text/html", page().getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(dataDir, "webview/" + new File(path).getName());
                boolean found = path.startsWith("/webview/") && file.isFile();
                send(exchange, found ? 200 : 404, "text/html", found ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private String feed(String category) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>News</title><link>" + PAGE_URL + "</link>\n");
        for (String[] item : readItems()) {
            if (category == null || category.equals(item[1])) {
                xml.append("<item><title>").append(escape(item[2])).append("</title><titleJP>").append(escape(item[2]))
                        .append("</titleJP><titleEN>").append(escape(item[3])).append("</titleEN><link>")
                        .append(PAGE_URL).append("#").append(item[0]).append("</link></item>\n");
            }
        }
        return xml.append("</channel></rss>\n").toString();
    }

    private String page() throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>News</title></head><body>\n");
        for (String[] item : readItems()) {
            html.append("<h2 id=\"").append(item[0]).append("\">").append(escape(item[2])).append("</h2><p>")
                    .append(item[0]).append(" ").append(escape(item[3])).append("</p>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
