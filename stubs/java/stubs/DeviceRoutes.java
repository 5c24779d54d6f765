/*
 * Stand-in for the game's API server (see ApiServer): device registration, login record, the app's
 * channel config and the statistics pings. Not the real server.
 */
package stubs;

import com.google.gson.JsonObject;

final class DeviceRoutes {

    private DeviceRoutes() {
    }

    static void add(ApiServer server) {
        server.route("/api/dj/v1/device/register", call -> {
            JsonObject info = new JsonObject();
            info.addProperty("deviceId", call.param("deviceId"));
            info.addProperty("uid", server.newUid());
            JsonObject bean = new JsonObject();
            bean.addProperty("result", true);
            bean.add("userDeviceInfo", info);
            return ApiServer.ok(bean);
        });
        server.route("/api/dj/v1/device/record", call -> ApiServer.ok(new JsonObject()));
        server.route("/api/dj/v1/app/config", call -> {
            JsonObject bean = new JsonObject();
            bean.add("menus", server.data().get("menus"));
            return ApiServer.ok(bean);
        });
        // Statistics pings (PvTranscation, PV_STATISTICS_SERVER): taken and logged in calls().
        server.route("/pv.gif", call -> "{}");
    }
}
