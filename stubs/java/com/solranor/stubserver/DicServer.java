// Stand-in: one small HTTP server for the three hosts the app talks to (dictionary.example,
// payment.example, sdk-server.example), with the pages, images and APK files their replies link to.
// The app's URLs stay as they are: start() points the JVM's http.proxyHost/http.proxyPort at it.
package com.solranor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class DicServer {

    public static final String DIC = "http://dictionary.example";
    public static final String PAY = "http://payment.example";
    public static final String SDK = "http://sdk-server.example";

    private static HttpServer server;
    private static volatile Store store = new Store();

    /** Starts the server once (on a free loopback port) and routes the JVM's http:// traffic to it. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", DicServer::handle);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Drops everything the app wrote and seeds a new store. */
    public static Store reset() {
        store = new Store();
        return store;
    }

    public static Store store() {
        return store;
    }

    /** A form-encoded request: query string and body, repeated keys kept in order. */
    public static class Request {
        private final Map<String, List<String>> params = new LinkedHashMap<>();

        Request(String... forms) {
            for (String form : forms) {
                if (form == null || form.isEmpty()) {
                    continue;
                }
                for (String pair : form.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        public List<String> all(String key) {
            return params.getOrDefault(key, new ArrayList<>());
        }

        public String first(String key) {
            List<String> values = all(key);
            return values.isEmpty() ? null : values.get(0);
        }

        /** The last value counts when a key repeats (the app sends offset and bainu_id twice). */
        public String last(String key) {
            List<String> values = all(key);
            return values.isEmpty() ? null : values.get(values.size() - 1);
        }

        public long number(String key, long fallback) {
            try {
                return Long.parseLong(last(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestURI().getRawQuery(),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Store s = store;
        synchronized (s) {
            String json = null;
            if (host.equals("dictionary.example") && path.startsWith("/service/")) {
                json = DicService.service(s, path.substring("/service/".length()), request);
            } else if (host.equals("payment.example") && path.matches("/donate/[^/]+/order")) {
                json = DicService.order(s, path.split("/")[2], request);
            } else if (host.equals("sdk-server.example") && path.equals("/web/oauth2/init")) {
                json = DicService.init(s, request);
            }
            if (json != null) {
                body = json.getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith(".apk")) {
                type = "application/vnd.android.package-archive";
                body = apk(path.substring(path.lastIndexOf('/') + 1));
            } else if (path.matches(".*\\.png(!\\d+)?")) {
                type = "image/png";
                body = png(path);
            } else {
                type = "text/html; charset=utf-8";
                String html = host.equals("dictionary.example") ? page(s, path, request) : null;
                status = html == null ? 404 : 200;
                body = (html == null ? "<html><body>Not found</body></html>" : html).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One solid square, its colour taken from the name; "!100"/"!200" (avatar sizes) set the side. */
    private static byte[] png(String path) throws IOException {
        int bang = path.lastIndexOf('!');
        int side = bang < 0 ? 64 : Integer.parseInt(path.substring(bang + 1));
        String name = bang < 0 ? path : path.substring(0, bang);
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A zip with a manifest entry naming the file: enough bytes to download and hand to an installer. */
    private static byte[] apk(String name) throws IOException {
        // Unlike a real APK, this zip holds only a plain-text manifest, with no compiled manifest,
        // no code and no signature, so Android's package installer refuses it; tests can download
        // it and open the installer with it, but cannot install it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + name.replaceAll("\\.apk$", "") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static String page(Store s, String path, Request request) {
        String body;
        if (path.equals("/help.html")) {
            body = "<h1>Help</h1><p>Search a word, vote on its translations or add your own.</p>";
        } else if (path.equals("/protocol.html")) {
            body = "<h1>User agreement</h1><p>What you publish here may be read, voted on and shared by everyone.</p>";
        } else if (path.equals("/help/donate")) {
            body = "<h1>Donate</h1><p>Donations keep the dictionary running.</p>";
        } else if (path.equals("/wiki")) {
            String word = String.valueOf(request.last("word"));
            Store.Word w = s.wordBySubject(word);
            body = "<div class=\"wrap\"><h1>" + word + "</h1><p>" + (w == null ? "No article yet." : w.description)
                    + "</p><div class=\"wrap-ft\">Wiki footer</div></div>";
        } else if (path.matches("/share/\\d+\\.html")) {
            Store.Word w = s.word(Integer.parseInt(path.replaceAll("\\D", "")));
            if (w == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder("<h1>" + w.subject + "</h1><ul>");
            for (Store.Translation t : s.translationsOf(w.id)) {
                sb.append("<li>").append(t.content).append("</li>");
            }
            body = sb.append("</ul>").toString();
        } else {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }
}
