/*
 * Stand-in for the push server, for tests and the example only; not the real push server and not
 * part of the library's jar. A UDP server on loopback (127.0.0.1, a free port) that speaks the push
 * client's datagram forms (see com.evrovan.udp.push.connection.ConnectionManager): it answers a
 * hello with a welcome and a client id, and sends the clients the messages a caller gives it.
 * Point the client at it with the push settings push_server_ip = host() and push_server_port = port().
 */
package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushServer implements Closeable {

    private final DatagramSocket socket;
    private final Map<String, SocketAddress> clients = new ConcurrentHashMap<>();
    private int nextClient = 1;

    private PushServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread thread = new Thread(this::serve, "PushServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static PushServer start() throws IOException {
        return new PushServer();
    }

    public String host() {
        return socket.getLocalAddress().getHostAddress();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Sends every welcomed client a message whose payload goes to the app with that id. */
    public void sendPayload(String appId, String messageId, int sendTimes, String payload) throws IOException {
        Map<String, String> msg = message(appId, messageId, sendTimes);
        msg.put("payload", payload);
        broadcast(msg);
    }

    /** Sends every welcomed client a notification (data: its JSON, title, text, url...). */
    public void sendNotification(String appId, String messageId, int sendTimes, String data) throws IOException {
        Map<String, String> msg = message(appId, messageId, sendTimes);
        msg.put("data", data);
        broadcast(msg);
    }

    @Override
    public void close() {
        socket.close();
    }

    private static Map<String, String> message(String appId, String messageId, int sendTimes) {
        Map<String, String> msg = new LinkedHashMap<>();
        msg.put("op", "msg");
        msg.put("app_id", appId);
        msg.put("message_id", messageId);
        msg.put("send_times", String.valueOf(sendTimes));
        return msg;
    }

    private void broadcast(Map<String, String> msg) throws IOException {
        for (SocketAddress client : clients.values()) {
            send(client, msg);
        }
    }

    private void serve() {
        byte[] buffer = new byte[64 * 1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                Map<String, String> form = decode(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if ("hello".equals(form.get("op"))) {
                    String clientId = form.getOrDefault("client_id", "");
                    if (clientId.isEmpty()) {
                        synchronized (this) {
                            clientId = "client-" + nextClient++;
                        }
                    }
                    clients.put(clientId, packet.getSocketAddress());
                    Map<String, String> welcome = new LinkedHashMap<>();
                    welcome.put("op", "welcome");
                    welcome.put("client_id", clientId);
                    send(packet.getSocketAddress(), welcome);
                }
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void send(SocketAddress to, Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "")
                    .append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), StandardCharsets.UTF_8));
        }
        byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
