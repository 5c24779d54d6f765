/*
 * Stand-in for the game's API server (see ApiServer): the daily lottery. Not the real server. One
 * event runs from a week before the server started to a week after, all day, three draws a device and
 * day; the draw picks among the "prizes" of games.json by their productRate. Won gift codes and
 * prizes, and the phones saved for them, are kept until reset().
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class LotteryRoutes {

    static final int LOTTERY_ID = 7;
    private static final int EVENT_DAYS = 7;
    private static final int DRAWS_PER_DAY = 3;

    private final ApiServer server;
    private final long eventStart;
    private final long eventEnd;
    private final Random random = new Random();
    /** deviceId + "/" + day -> draws made. */
    private final Map<String, Integer> draws = new ConcurrentHashMap<>();
    private final Map<String, Integer> serials = new ConcurrentHashMap<>();
    private final List<JsonObject> history = new ArrayList<>();

    private LotteryRoutes(ApiServer server) {
        this.server = server;
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        eventStart = today.minusDays(EVENT_DAYS).atStartOfDay(zone).toInstant().toEpochMilli();
        eventEnd = today.plusDays(EVENT_DAYS + 1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
    }

    static void add(ApiServer server) {
        LotteryRoutes lottery = new LotteryRoutes(server);
        // LotteryGetTranscation reads result.lottery; FloatMenu reads data.lotteryUrl of the same path.
        server.route("/api/dj/v1/lottery/get", call -> {
            JsonObject reply = new JsonObject();
            JsonObject url = new JsonObject();
            url.addProperty("lotteryUrl", server.root() + "/lottery/page");
            reply.addProperty("code", 0);
            reply.addProperty("msg", "");
            reply.add("data", url);
            JsonObject result = new JsonObject();
            result.add("lottery", lottery.lottery(call.param("deviceId")));
            reply.add("result", result);
            return reply.toString();
        });
        server.route("/api/dj/lottery/detail", call -> {
            JsonObject result = new JsonObject();
            result.add("event", lottery.event());
            result.add("productList", lottery.products());
            JsonObject reply = new JsonObject();
            reply.add("result", result);
            reply.addProperty("time", System.currentTimeMillis());
            return reply.toString();
        });
        server.route("/api/dj/lottery/lucky", call -> lottery.draw(call.param("deviceId"), call.param("id")));
        server.route("/api/dj/lottery/history", call -> {
            JsonArray list = new JsonArray();
            synchronized (lottery.history) {
                for (JsonObject won : lottery.history) {
                    if (won.get("deviceId").getAsString().equals(call.param("deviceId"))) {
                        list.add(won.deepCopy());
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("result", list);
            return reply.toString();
        });
        server.route("/api/dj/lottery/contentInfo", call -> {
            JsonObject won = lottery.won(call.param("history_id"), call.param("deviceId"));
            if (won == null) {
                return error(404, "没有这条中奖记录", null).toString();
            }
            won.addProperty("phone", call.param("phone"));
            JsonObject reply = new JsonObject();
            reply.addProperty("result", "ok");
            return reply.toString();
        });
        server.rawRoute("/lottery/page", exchange -> ApiServer.send(exchange, "text/html; charset=utf-8",
                ("<html><body>" + lottery.event().get("eventName").getAsString() + "</body></html>").getBytes(StandardCharsets.UTF_8)));
        server.rawRoute("/files/prize.png", exchange -> {
            try (InputStream in = ApiServer.class.getResourceAsStream("prize.png")) {
                ApiServer.send(exchange, "image/png", in.readAllBytes());
            }
        });
    }

    /** The LotteryBean: a nonzero id while the device may still draw today. */
    private JsonObject lottery(String deviceId) {
        long now = System.currentTimeMillis();
        boolean open = now >= eventStart && now <= eventEnd && drawsToday(deviceId) < DRAWS_PER_DAY;
        JsonObject bean = new JsonObject();
        bean.addProperty("id", open ? serials.computeIfAbsent(deviceId, d -> 5001 + serials.size()) : 0);
        bean.addProperty("createdAt", now);
        bean.addProperty("type", 1);
        bean.addProperty("status", 1);
        bean.addProperty("lotteryId", LOTTERY_ID);
        bean.addProperty("beginTime", eventStart);
        bean.addProperty("endTime", eventEnd);
        bean.addProperty("relationType", 0);
        bean.addProperty("timeScope", "");
        return bean;
    }

    private JsonObject event() {
        JsonObject event = new JsonObject();
        event.addProperty("eventId", LOTTERY_ID);
        event.addProperty("eventName", "每日抽奖");
        event.addProperty("eventStartTime", eventStart);
        event.addProperty("eventEndTime", eventEnd);
        return event;
    }

    /** The prizes of games.json, their pictures made into URLs on this server. */
    private JsonArray products() {
        JsonArray products = server.data().getAsJsonArray("prizes").deepCopy();
        for (JsonElement product : products) {
            JsonObject object = product.getAsJsonObject();
            if (object.has("productPic")) {
                object.addProperty("productPic", server.root() + object.get("productPic").getAsString());
            }
        }
        return products;
    }

    private int drawsToday(String deviceId) {
        return draws.getOrDefault(deviceId + "/" + LocalDate.now(), 0);
    }

    /** Error 200 with the won product, 12 outside the event, 13 when today's draws are used up. */
    private synchronized String draw(String deviceId, String lotteryId) {
        long now = System.currentTimeMillis();
        if (!String.valueOf(LOTTERY_ID).equals(lotteryId) || now < eventStart || now > eventEnd) {
            return error(12, "不在抽奖时间内", now).toString();
        }
        if (drawsToday(deviceId) >= DRAWS_PER_DAY) {
            return error(13, "今天的抽奖次数已用完", now).toString();
        }
        draws.merge(deviceId + "/" + LocalDate.now(), 1, Integer::sum);

        JsonArray products = products();
        int total = 0;
        for (JsonElement product : products) {
            total += product.getAsJsonObject().get("productRate").getAsInt();
        }
        int pick = random.nextInt(Math.max(total, 1));
        JsonObject product = products.get(products.size() - 1).getAsJsonObject();
        for (JsonElement candidate : products) {
            pick -= candidate.getAsJsonObject().get("productRate").getAsInt();
            if (pick < 0) {
                product = candidate.getAsJsonObject();
                break;
            }
        }

        JsonObject result = new JsonObject();
        result.add("product", product);
        JsonObject reply = error(200, "", now);
        int type = product.get("productType").getAsInt();
        if (type == 1 || type == 2) {
            JsonObject won = new JsonObject();
            synchronized (history) {
                won.addProperty("historyId", history.size() + 1);
                won.addProperty("itemid", history.size() + 1);
                history.add(won);
            }
            won.addProperty("eventId", LOTTERY_ID);
            won.add("productId", product.get("productId"));
            won.add("productName", product.get("productName"));
            won.addProperty("productType", type);
            won.addProperty("deviceId", deviceId);
            won.addProperty("createTime", now);
            if (type == 1) {
                String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                won.addProperty("code", code);
                won.addProperty("itemValue", code);
                for (JsonElement game : server.games()) {
                    JsonObject object = game.getAsJsonObject();
                    if (object.get("gid").equals(product.get("gid"))) {
                        object.add("package", object.remove("packageName"));
                        reply.add("game", object);
                    }
                }
            }
            result.add("item", won.deepCopy());
            JsonObject historyId = new JsonObject();
            historyId.add("historyId", won.get("historyId"));
            result.add("history", historyId);
        }
        reply.add("result", result);
        return reply.toString();
    }

    private JsonObject won(String historyId, String deviceId) {
        synchronized (history) {
            for (JsonObject won : history) {
                if (won.get("historyId").getAsString().equals(historyId)
                        && won.get("deviceId").getAsString().equals(deviceId)) {
                    return won;
                }
            }
        }
        return null;
    }

    /** {"error":{"code":..,"message":..},"time":..}, the shape the lottery transactions read. */
    private static JsonObject error(int code, String message, Long time) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        if (time != null) {
            reply.addProperty("time", time);
        }
        return reply;
    }
}
