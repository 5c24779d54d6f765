/*
 * Stand-in for the game's API server (see ApiServer): the push client id's registration. Not the
 * real server.
 */
package stubs;

import com.google.gson.JsonObject;

final class PushRoutes {

    private PushRoutes() {
    }

    static void add(ApiServer server) {
        // GameUtil.registerPushId: takes the device's push client id; refuses a call without one.
        server.route("/api/dj/v1/sgpush/register", call -> {
            if (call.param("clientId").isEmpty()) {
                return ApiServer.fail(1, "no clientId");
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("clientId", call.param("clientId"));
            bean.addProperty("deviceId", call.param("deviceId"));
            return ApiServer.ok(bean);
        });
    }
}
