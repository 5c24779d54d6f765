/*
 * Stand-in for the game's API server (see ApiServer): the exit ad that SogouGamePlatform.loadAd
 * asks for, and its picture. Not the real server.
 */
package stubs;

import com.google.gson.JsonObject;

import java.io.InputStream;

final class AdRoutes {

    static final String EXIT_AD = "/api/dj/v1/ads/exit";
    static final String AD_IMAGE = "/ads/exit.png";

    private AdRoutes() {
    }

    static void add(ApiServer server) {
        // The ad offers the first game of games.json for download (action 1, BROWSER_DOWNLOAD).
        server.route(EXIT_AD, call -> {
            JsonObject game = server.games().get(0).getAsJsonObject();
            JsonObject actionData = new JsonObject();
            actionData.add("gid", game.get("gid"));
            actionData.add("appid", game.get("appId"));
            actionData.add("packageName", game.get("packageName"));
            actionData.add("downloadUrl", game.get("downloadUrl"));
            JsonObject ad = new JsonObject();
            ad.add("ad_id", game.get("gid"));
            ad.addProperty("img", server.root() + AD_IMAGE);
            ad.addProperty("action", 1);
            ad.add("action_data", actionData);
            JsonObject reply = new JsonObject();
            reply.add("result", ad);
            return reply.toString();
        });
        server.rawRoute(AD_IMAGE, exchange -> {
            try (InputStream in = AdRoutes.class.getResourceAsStream("ad.png")) {
                ApiServer.send(exchange, "image/png", in.readAllBytes());
            }
        });
    }
}
