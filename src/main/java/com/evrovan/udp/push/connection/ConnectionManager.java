/*
 * One instance per application context owns a HandlerThread, used only to schedule retries, and a
 * UDP socket that is non-null exactly while connected. connect runs the hello/welcome handshake on
 * the caller's thread, then starts a PushReceiver thread that blocks on the socket, acks each msg
 * and hands it to PushSDK.onMessage. send may be called from any thread. recycleHandler tears
 * everything down and clears the static instance, so the next getInstantce builds a fresh one with
 * a new thread.
 */
package com.evrovan.udp.push.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The push service's link to the push server over UDP, at the address the settings
 * push_server_ip / push_server_port name (nothing is sent while they are unset). It keeps
 * is_connected and the connect times in the settings, and tries again later when the server
 * does not answer.
 * <p>
 * Each datagram is a URL-encoded form (UTF-8) whose "op" says what it is. The client sends
 * "hello" (client_id: the id it was given before, if any; packages: the push apps of the
 * device, RSA-encrypted), "ack" (message_id, send_times) for each message it gets, and "click"
 * (type, app_id, message_id) when a message is clicked. The server answers a hello with
 * "welcome" (client_id) and sends "msg" (app_id, message_id, send_times, and payload for the app
 * or data, the JSON of a notification).
 */
public class ConnectionManager {

	/**
	 * The longest wait for the welcome, in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	/**
	 * 300000 ms, which is five minutes between attempts.
	 */
	private static final long RETRY_INTERVAL = 5 * 60 * 1000;

	private static ConnectionManager instance;

	private final Context context;
	private final HandlerThread handlerThread;
	private final Handler handler;
	private DatagramSocket socket;
	private String clientId;

	/**
	 * A single shared Runnable, so that removeCallbacks can cancel any retry already queued.
	 */
	private final Runnable connectTask = new Runnable() {
		@Override
		public void run() {
			connect();
		}
	};

	private ConnectionManager(Context context) {
		this.context = context;
		handlerThread = new HandlerThread("PushConnection");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	public static synchronized ConnectionManager getInstantce(Context context) {
		Context appContext = context.getApplicationContext();
		// A new instance is built whenever the caller's application context differs from the
		// stored one.
		if (instance == null || instance.context != appContext) {
			instance = new ConnectionManager(appContext);
		}
		return instance;
	}

	/** The id the server gave this device, or null while not connected. */
	public synchronized String getClientId() {
		return clientId;
	}

	/**
	 * Says hello to the server and waits for its welcome; on success listens for its messages.
	 * On failure, or with no server set, it tries again after RETRY_INTERVAL.
	 */
	public synchronized boolean connect() {
		// The socket is set only after a valid welcome, so a non-null socket means connected and
		// connect does nothing.
		if (socket != null) {
			return true;
		}
		// Drops any queued retry, so a direct call does not leave a second attempt pending.
		handler.removeCallbacks(connectTask);
		SharedPreferences sp = PreferencesUtil.getPreferences(context, "push_service_setting");
		String ip = sp.getString("push_server_ip", "");
		String port = sp.getString("push_server_port", "");
		DatagramSocket newSocket = null;
		try {
			// A missing server address takes the same failure path as a network error and is
			// retried in five minutes.
			if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
				throw new IllegalStateException("no push server set");
			}
			newSocket = new DatagramSocket();
			// Connecting a DatagramSocket fixes its peer, so packets need no address and receive
			// accepts only datagrams from that server.
			newSocket.connect(new InetSocketAddress(ip, Integer.parseInt(port)));
			// receive throws SocketTimeoutException if no reply arrives within 5000 ms, which
			// counts as a failed connect.
			newSocket.setSoTimeout(CONNECT_TIMEOUT);
			Map<String, String> hello = new HashMap<String, String>();
			hello.put("op", "hello");
			hello.put("client_id", PreferencesUtil.getClientId(context));
			hello.put("packages", PushSDKUtil.getAllPushAppPackages(context));
			send(newSocket, hello);
			Map<String, String> welcome = receive(newSocket);
			// Any reply other than a welcome with a non-empty client_id is a failure.
			if (!"welcome".equals(welcome.get("op")) || TextUtils.isEmpty(welcome.get("client_id"))) {
				throw new IllegalStateException("no welcome: " + welcome);
			}
			// 0 means no timeout: the listener blocks until a datagram arrives or the socket is
			// closed.
			newSocket.setSoTimeout(0);
			socket = newSocket;
			clientId = welcome.get("client_id");
			PreferencesUtil.setIsConnected(context, true);
			PreferencesUtil.putLastConnectTime(context, System.currentTimeMillis());
			// 0 marks that no retry is pending after a success.
			PreferencesUtil.putNextConnectTime(context, 0);
			startListening(newSocket);
			LogUtil.log4Console("SogouPush", "connected, client id " + clientId);
		} catch (Exception e) {
			LogUtil.logNative(context, LogUtil.getLogMsg(1, "connect failed: " + e));
			if (newSocket != null) {
				newSocket.close();
			}
			PreferencesUtil.setIsConnected(context, false);
			// A failure at time T records T + 300000 as the next attempt, matching the delayed
			// post below.
			PreferencesUtil.putNextConnectTime(context, System.currentTimeMillis() + RETRY_INTERVAL);
			handler.postDelayed(connectTask, RETRY_INTERVAL);
			return false;
		}
		// Runs outside the try, so an error here does not count as a failed connect; it runs while
		// still holding this monitor.
		PushSDK.getInstantce(context).onConnected(clientId);
		return true;
	}

	/** Sends a form to the server; false when not connected or it cannot be sent. */
	public boolean send(Map<String, String> fields) {
		DatagramSocket current;
		// The socket is read under the lock but the send happens outside it; if recycleHandler
		// closes the socket meanwhile, the send throws and false is returned.
		synchronized (this) {
			current = socket;
		}
		if (current == null) {
			return false;
		}
		try {
			send(current, fields);
			return true;
		} catch (Exception e) {
			LogUtil.logNative(context, LogUtil.getLogMsg(1, "send failed: " + e));
			return false;
		}
	}

	private void startListening(final DatagramSocket listenSocket) {
		new Thread("PushReceiver") {
			@Override
			public void run() {
				// Closing the socket makes receive throw; the check below keeps that expected
				// error out of the log, and the loop then ends.
				while (!listenSocket.isClosed()) {
					try {
						Map<String, String> fields = receive(listenSocket);
						if ("msg".equals(fields.get("op"))) {
							Map<String, String> ack = new HashMap<String, String>();
							ack.put("op", "ack");
							ack.put("message_id", fields.get("message_id"));
							ack.put("send_times", fields.get("send_times"));
							// The ack is sent before the hand-off, so the server gets it even if
							// onMessage finds no app for the message.
							send(listenSocket, ack);
							PushSDK.getInstantce(context).onMessage(fields);
						}
					} catch (Exception e) {
						if (!listenSocket.isClosed()) {
							LogUtil.logNative(context, LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(e)));
						}
					}
				}
			}
		}.start();
	}

	/** Stops trying to connect, closes the link and marks the service offline. */
	public void recycleHandler() {
		synchronized (ConnectionManager.class) {
			// Clears the static only if it still points to this instance, so a newer instance is
			// not dropped.
			if (instance == this) {
				instance = null;
			}
		}
		synchronized (this) {
			// A null token removes every callback and message, including a pending retry.
			handler.removeCallbacksAndMessages(null);
			handlerThread.quit();
			if (socket != null) {
				socket.close();
				socket = null;
			}
			clientId = null;
		}
		PreferencesUtil.setIsConnected(context, false);
	}

	private static void send(DatagramSocket socket, Map<String, String> fields) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A null value is sent as empty; keys and values are URL-encoded, so message_id "a b"
			// goes as message_id=a+b, and field order follows HashMap iteration.
			sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
		}
		byte[] data = sb.toString().getBytes("UTF-8");
		socket.send(new DatagramPacket(data, data.length));
	}

	private static Map<String, String> receive(DatagramSocket socket) throws Exception {
		// 64 KiB holds any UDP payload, so a datagram is never truncated.
		byte[] buffer = new byte[64 * 1024];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		socket.receive(packet);
		return decode(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
	}

	private static Map<String, String> decode(String form) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			// Only the first '=' splits a pair: "x=1=2" gives x = "1=2", while a pair with no '='
			// or an empty key ("b" or "=2") is skipped.
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}
}
