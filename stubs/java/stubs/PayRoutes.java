/*
 * Stand-in for the game's API server (see ApiServer): the two pay order paths. Not the real server;
 * it makes an order from the posted userId, amount (fen) and appData and signs nothing for real.
 */
package stubs;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

final class PayRoutes {

    private static final AtomicInteger NEXT_ORDER = new AtomicInteger(1);

    private PayRoutes() {
    }

    static void add(ApiServer server) {
        // AlipayFragment splits params on '&' and reads 13 fields.
        server.route("/api/dj/v1/payment/alipay", call -> {
            String orderId = "ali" + NEXT_ORDER.getAndIncrement();
            String[] fields = {
                    field("partner", "stand-in"),
                    field("seller_id", "stand-in"),
                    field("out_trade_no", orderId),
                    field("subject", call.param("productName")),
                    field("body", call.param("appData")),
                    field("total_fee", yuan(call.param("amount"))),
                    field("notify_url", server.root() + "/api/dj/v1/payment/notify"),
                    field("service", "mobile.securitypay.pay"),
                    field("payment_type", "1"),
                    field("_input_charset", "utf-8"),
                    field("it_b_pay", "30m"),
                    field("buyer_id", call.param("userId")),
                    field("sign_type", "none"),
            };
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("params", String.join("&", fields));
            return ApiServer.ok(order);
        });
        // WXpayFragment hands params.orderInfo to WechatPayPlugin.pay.
        server.route("/api/dj/v1/payment/weixin", call -> {
            String orderId = "wx" + NEXT_ORDER.getAndIncrement();
            JsonObject params = new JsonObject();
            params.addProperty("orderInfo", String.join("&",
                    field("mhtOrderNo", orderId),
                    field("mhtOrderName", call.param("productName")),
                    field("mhtOrderAmt", call.param("amount")),
                    field("mhtReserved", call.param("appData")),
                    field("consumerId", call.param("userId"))));
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.add("params", params);
            return ApiServer.ok(order);
        });
    }

    private static String field(String key, String value) {
        return key + "=\"" + URLEncoder.encode(value, StandardCharsets.UTF_8) + "\"";
    }

    /** Fen as posted ("600") to yuan ("6.00"). */
    private static String yuan(String fen) {
        return String.format(Locale.US, "%.2f", Long.parseLong(fen) / 100.0);
    }
}
