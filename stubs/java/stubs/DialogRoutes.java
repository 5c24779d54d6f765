/*
 * Stand-in for the game's API server (see ApiServer): the recommended and more-games lists, the
 * notice and the in-screen ad, and the files they name (icons, posters, apks). Not the real server.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class DialogRoutes {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private DialogRoutes() {
    }

    static void add(ApiServer server) {
        // type 1: the float menu's row of games, type 2: the exit dialog's.
        server.route("/api/dj/v1/activity/recommendList", call -> {
            JsonObject list = recommend(server, "推荐游戏");
            int max = "1".equals(call.param("type")) ? 4 : 3;
            JsonArray contents = list.getAsJsonArray("contents");
            while (contents.size() > max) {
                contents.remove(contents.size() - 1);
            }
            return ApiServer.ok(list);
        });
        server.route("/api/dj/v1/activity/recommendMore", call -> ApiServer.ok(recommend(server, "更多游戏")));
        server.route("/api/dj/v1/activity/notice", call -> {
            JsonObject notice = server.data().getAsJsonObject("notice").deepCopy();
            for (String key : new String[] {"image", "url"}) {
                notice.addProperty(key, server.root() + notice.get(key).getAsString());
            }
            return ApiServer.ok(notice);
        });
        server.route("/api/dj/v1/activity/inscreen", call -> {
            JsonArray games = games(server);
            JsonObject ad = new JsonObject();
            ad.add("image", games.get(0).getAsJsonObject().get("image"));
            ad.add("gameInfo", games.get(0));
            return ApiServer.ok(ad);
        });
        server.rawRoute("/files/icon.png", file(png(96, 96, new Color(0x2e7d32)), "image/png"));
        server.rawRoute("/files/poster.png", file(png(320, 180, new Color(0x1565c0)), "image/png"));
        server.rawRoute("/files/notice.html", file(("<html><body><p>"
                + server.data().getAsJsonObject("notice").get("content").getAsString()
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
        for (JsonElement game : server.data().getAsJsonArray("games")) {
            String path = game.getAsJsonObject().get("downloadUrl").getAsString();
            server.rawRoute(path, file(apk(path, 300 * 1024), "application/vnd.android.package-archive"));
        }
    }

    private static JsonObject recommend(ApiServer server, String title) {
        JsonObject list = new JsonObject();
        list.addProperty("title", title);
        list.add("contents", games(server));
        return list;
    }

    /** The games as the SDK's GameBean reads them: the package under "package", desc as recommend. */
    private static JsonArray games(ApiServer server) {
        JsonArray games = server.games();
        for (JsonElement game : games) {
            JsonObject object = game.getAsJsonObject();
            object.add("package", object.remove("packageName"));
            object.add("recommend", object.get("desc"));
        }
        return games;
    }

    /** The bytes of a pretend apk: a zip header, then bytes that follow from its path. */
    public static byte[] apk(String seed, int size) {
        byte[] body = new byte[size];
        int x = seed.hashCode();
        for (int i = 0; i < size; i++) {
            x = x * 1103515245 + 12345;
            body[i] = (byte) (x >>> 16);
        }
        body[0] = 'P';
        body[1] = 'K';
        return body;
    }

    /**
     * Serves the bytes with an ETag (their digest) and answers "Range: bytes=N-" with 206 and
     * Content-Range, or 416 past the end.
     */
    public static HttpHandler file(byte[] body, String type) {
        String etag = "\"" + digest(body) + "\"";
        return exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("ETag", etag);
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : RANGE.matcher(range);
            int from = 0;
            if (matcher != null && matcher.matches()) {
                from = Integer.parseInt(matcher.group(1));
                if (from >= body.length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                exchange.sendResponseHeaders(206, body.length - from);
            } else {
                exchange.sendResponseHeaders(200, body.length);
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        };
    }

    private static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String digest(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
