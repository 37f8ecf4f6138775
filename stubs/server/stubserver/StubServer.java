/*
 * Stub server for the two HTTP APIs that the app talks to and that cannot be had here: the
 * call-screen backgrounds API (categories, backgrounds paged by popularity, and each background's
 * image) and the birds API (each bird with the URL of its sound). Its data come from data.txt
 * beside this file; images are solid-colour PNGs and sounds short tones, both made here.
 *
 * Start: java stubs/server/stubserver/StubServer.java [port]   (from the project folder; port 8089 by default)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {
    public static final String DATA = "stubs/server/stubserver/data.txt";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("stub server on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            List<String[]> data = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(DATA))) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    data.add(line.split(" ", 2));
                }
            }
            if (path.equals("/v1/categories")) {
                List<String> items = new ArrayList<>();
                for (String[] row : data) {
                    if (row[0].equals("category")) {
                        items.add("{\"name\":" + quote(row[1]) + "}");
                    }
                }
                send(exchange, "application/json", page(items, query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1/bg")) {
                List<String[]> bgs = new ArrayList<>();
                for (String[] row : data) {
                    String[] bg = row[1].split(" ");
                    if (row[0].equals("bg") && bg[0].equals(query.get("category"))) {
                        bgs.add(bg);
                    }
                }
                if ("popularity,desc".equals(query.get("_s"))) {
                    bgs.sort(Comparator.comparingInt((String[] bg) -> Integer.parseInt(bg[2])).reversed());
                }
                List<String> items = new ArrayList<>();
                for (String[] bg : bgs) {
                    items.add("{\"url\":" + quote(base + "images/" + bg[1]) + ",\"path\":" + quote("/" + bg[1])
                            + ",\"popularity\":" + bg[2] + "}");
                }
                send(exchange, "application/json", page(items, query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1/birds")) {
                List<String> items = new ArrayList<>();
                for (String[] row : data) {
                    if (row[0].equals("bird")) {
                        String sound = base + "sounds/" + row[1].toLowerCase().replace(' ', '-') + ".wav";
                        items.add("{\"name\":" + quote(row[1]) + ",\"soundUrl\":" + quote(sound) + "}");
                    }
                }
                send(exchange, "application/json", ("[" + String.join(",", items) + "]").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, "image/png", image(path));
            } else if (path.startsWith("/sounds/") && path.endsWith(".wav")) {
                send(exchange, "audio/wav", tone(path));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** Page _p (from 0) of _l items, as a JSON array. */
    static String page(List<String> items, Map<String, String> query) {
        int limit = Integer.parseInt(query.getOrDefault("_l", "100"));
        int from = Math.min(items.size(), Integer.parseInt(query.getOrDefault("_p", "0")) * limit);
        return "[" + String.join(",", items.subList(from, Math.min(items.size(), from + limit))) + "]";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64 x 64 PNG of one colour, chosen by the file name. */
    static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.7f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Half a second of a sine tone (8 kHz, 16-bit mono WAV), its pitch chosen by the file name. */
    static byte[] tone(String path) {
        int rate = 8000, samples = rate / 2;
        double frequency = 400 + (path.hashCode() & 0x1ff);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int n = 0; n < samples; n++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * frequency * n / rate)));
        }
        return wav.array();
    }
}
