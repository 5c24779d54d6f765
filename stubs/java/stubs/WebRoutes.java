/*
 * Stand-in for the game's API server (see ApiServer): a small game file that the web view's H5
 * download job fetches. Not the real server.
 */
package stubs;

import java.io.OutputStream;
import java.util.Arrays;

final class WebRoutes {

    private WebRoutes() {
    }

    static void add(ApiServer server) {
        server.rawRoute("/webview/game.apk", exchange -> {
            byte[] body = new byte[8 * 1024];
            Arrays.fill(body, (byte) 'A');
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
