/*
 * The stand-in for the app's servers, run on this machine (JDK only). It serves what stubs/data
 * holds, computing every answer from those files:
 *   /Keyboard/Themes/themes.json and /Keyboard/Themes/theme_preview/<file>  the online themes
 *   /Keyboard/Stickers/packs.json        the sticker-pack catalog, one entry per folder of data/stickers
 *   /Keyboard/Stickers/packs/<name>.zip  that pack's stickers, zipped on request
 *   /Keyboard/Stickers/covers/<name>.png that pack's cover
 *   /Keyboard/Gifs/search?q=&limit=&offset=  the GIFs of data/gifs whose names contain q
 *   /Keyboard/Gifs/files/<file>          one GIF
 * Run: java server.StubServer <port> <data folder>; tests call start().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    /** Starts the server on 127.0.0.1 at the port (0 picks a free one). */
    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Keyboard/", exchange -> {
            try {
                handle(exchange, data);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stub server on http://127.0.0.1:" + server.getAddress().getPort() + "/Keyboard/");
    }

    private static void handle(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/Keyboard/";
        File stickers = new File(data, "stickers");
        if (path.equals("/Keyboard/Themes/themes.json")) {
            sendFile(exchange, new File(data, "themes/themes.json"), "application/json");
        } else if (path.startsWith("/Keyboard/Themes/theme_preview/")) {
            sendFile(exchange, new File(data, "themes/theme_preview/" + name(path)), "image/png");
        } else if (path.equals("/Keyboard/Stickers/packs.json")) {
            send(exchange, 200, "application/json", catalog(stickers, base).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/Keyboard/Stickers/packs/") && path.endsWith(".zip")) {
            String pack = name(path);
            File folder = new File(stickers, pack.substring(0, pack.length() - 4));
            if (folder.isDirectory()) {
                send(exchange, 200, "application/zip", zip(folder));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else if (path.startsWith("/Keyboard/Stickers/covers/")) {
            String cover = name(path);
            sendFile(exchange, new File(new File(stickers, cover.substring(0, cover.length() - 4)), "cover.png"), "image/png");
        } else if (path.equals("/Keyboard/Gifs/search")) {
            send(exchange, 200, "application/json", gifs(new File(data, "gifs"), base, query(exchange)).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/Keyboard/Gifs/files/")) {
            sendFile(exchange, new File(data, "gifs/" + name(path)), "image/gif");
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The last part of a path; a file of the data folder is named by that alone. */
    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /** One entry a pack folder, in name order; info.txt holds its author, category and description lines. */
    static String catalog(File stickers, String base) throws IOException {
        File[] folders = stickers.listFiles(File::isDirectory);
        Arrays.sort(folders);
        StringBuilder json = new StringBuilder("[");
        for (File folder : folders) {
            String[] info = new String(Files.readAllBytes(new File(folder, "info.txt").toPath()), StandardCharsets.UTF_8).split("\n", 3);
            if (json.length() > 1) {
                json.append(",");
            }
            String name = folder.getName();
            json.append("{\"name\":").append(quote(name))
                    .append(",\"author\":").append(quote(info[0].trim()))
                    .append(",\"category\":").append(quote(info[1].trim()))
                    .append(",\"description\":").append(quote(info[2].trim()))
                    .append(",\"url\":").append(quote(base + "Stickers/packs/" + name + ".zip"))
                    .append(",\"imageUrl\":").append(quote(base + "Stickers/covers/" + name + ".png"))
                    .append("}");
        }
        return json.append("]").toString();
    }

    /** The pack's sticker images, without its cover and info. */
    static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        File[] files = folder.listFiles((dir, name) -> !name.equals("cover.png") && !name.equals("info.txt"));
        Arrays.sort(files);
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A page of the GIFs whose file names contain the query; an empty query matches all. */
    static String gifs(File folder, String base, Map<String, String> params) {
        String q = params.getOrDefault("q", "").toLowerCase();
        int limit = Integer.parseInt(params.getOrDefault("limit", "25"));
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        String[] names = folder.list((dir, name) -> name.endsWith(".gif") && name.toLowerCase().contains(q));
        Arrays.sort(names);
        StringBuilder json = new StringBuilder("{\"results\":[");
        for (int i = offset; i < Math.min(names.length, offset + limit); i++) {
            if (i > offset) {
                json.append(",");
            }
            json.append("{\"url\":").append(quote(base + "Gifs/files/" + names[i])).append("}");
        }
        return json.append("]}").toString();
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
