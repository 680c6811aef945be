/*
 * Replacement of the app's content server (GeneralManager.MOE_PRODUCTION_SERVER_URL), written for
 * this project from the app's requests. It holds one folder per package under its packages folder,
 * and computes every answer from them: item.xml from each folder's item.properties, property.xml
 * with the address of a thumbnail or of the package, the thumbnails, and each package zipped
 * from its folder. It listens on port 80 of the address that the host name api.example resolves
 * to (stubs/hosts through -Djdk.net.hosts.file).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    public static final String HOST = "api.example";
    /** The metadata of a package; every other file of its folder goes into its zip. */
    static final String METADATA = "item.properties";
    /** property.xml categories (ContentsPackageObject.CONTENTS_CATEGORY_TYPE). */
    static final int THUMBNAIL_1 = 4;
    static final int THUMBNAIL_2 = 5;
    static final int PACKAGE_FILE = 9;

    private final File packagesDir;
    private HttpServer server;

    public ContentServer(File packagesDir) {
        this.packagesDir = packagesDir;
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = new ContentServer(new File(args.length > 0 ? args[0] : "stubs/contentserver/packages"));
        server.start();
        System.out.println("Content server on http://" + HOST + "/ with the packages in " + server.packagesDir);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/api/v1/item.xml")) {
                send(exchange, 200, itemXml(query.get("order"), "desc".equals(query.get("direction"))).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/v1/property.xml")) {
                String xml = propertyXml(exchange.getRequestHeaders().getFirst("Host"), query.get("item_id"), query.get("category"));
                send(exchange, xml == null ? 404 : 200, xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/contents/") && path.endsWith(".zip")) {
                File folder = packageFolder(path.substring("/contents/".length(), path.length() - ".zip".length()));
                send(exchange, folder == null ? 404 : 200, folder == null ? new byte[0] : zip(folder));
            } else if (path.startsWith("/contents/")) {
                String[] parts = path.substring("/contents/".length()).split("/");
                File folder = parts.length == 2 ? packageFolder(parts[0]) : null;
                File file = folder == null ? null : new File(folder, parts[1]);
                boolean found = file != null && file.isFile() && !parts[1].equals(METADATA);
                send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file.toPath()) : new byte[0]);
            } else {
                send(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The package folders that hold metadata, each read with its contents id (the folder name) as "name". */
    List<Properties> items() throws IOException {
        List<Properties> items = new ArrayList<>();
        File[] folders = packagesDir.listFiles(File::isDirectory);
        if (folders == null) return items;
        for (File folder : folders) {
            File metadata = new File(folder, METADATA);
            if (!metadata.isFile()) continue;
            Properties item = new Properties();
            try (Reader in = Files.newBufferedReader(metadata.toPath(), StandardCharsets.UTF_8)) {
                item.load(in);
            }
            item.setProperty("name", folder.getName());
            items.add(item);
        }
        return items;
    }

    private File packageFolder(String contentsId) throws IOException {
        for (Properties item : items()) {
            if (item.getProperty("name").equals(contentsId)) return new File(packagesDir, contentsId);
        }
        return null;
    }

    /** Every package as an item element holding each of its metadata, sorted by the given key (numbers as numbers). */
    String itemXml(String order, boolean descending) throws IOException {
        List<Properties> items = items();
        if (order != null) {
            Comparator<Properties> byOrder = Comparator.comparing(item -> sortKey(item.getProperty(order, "")));
            items.sort(descending ? byOrder.reversed() : byOrder);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
        for (Properties item : items) {
            xml.append("<item>");
            for (String key : item.stringPropertyNames()) {
                xml.append('<').append(key).append('>').append(escape(item.getProperty(key))).append("</").append(key).append('>');
            }
            xml.append("</item>\n");
        }
        return xml.append("</items>\n").toString();
    }

    private static String sortKey(String value) {
        return value.matches("\\d{1,18}") ? String.format("%018d", Long.parseLong(value)) : value;
    }

    /** Where a package's thumbnail or zip is found, or null for an unknown item or category. */
    String propertyXml(String host, String itemId, String category) throws IOException {
        for (Properties item : items()) {
            if (!item.getProperty("item_id", "").equals(itemId)) continue;
            String id = item.getProperty("name");
            String value;
            String updatedAt = item.getProperty("updated_at", "");
            switch (category == null ? "" : category) {
                case "" + THUMBNAIL_1: value = "/contents/" + id + "/thumbnail1_" + id + ".png"; break;
                case "" + THUMBNAIL_2: value = "/contents/" + id + "/thumbnail2_" + id + ".png"; break;
                case "" + PACKAGE_FILE:
                    value = "/contents/" + id + ".zip";
                    updatedAt = item.getProperty("package_data_updated_at", updatedAt);
                    break;
                default: return null;
            }
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items><item><item_id>" + itemId + "</item_id><category>" + category
                    + "</category><type>0</type><seq>1</seq><value>http://" + host + escape(value) + "</value><updated_at>"
                    + escape(updatedAt) + "</updated_at></item></items>\n";
        }
        return null;
    }

    /** The package folder's files, those of its subfolders under their paths, without its metadata. */
    static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(folder.toPath())) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                String name = folder.toPath().relativize(file).toString().replace(File.separatorChar, '/');
                if (name.equals(METADATA)) continue;
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
