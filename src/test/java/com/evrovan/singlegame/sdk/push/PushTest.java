/*
 * Drives the push flow end to end under Robolectric: the platform's register and unregister calls,
 * PushService connecting to a local push server, the relay through SGPushMessageService and
 * PushReceiveService, the notifications that result, their clicks, and the disabled-push path.
 * Robolectric only records started services and does not run them, so the helpers started and run
 * take the next started-service intent of a given class off the shadow application and drive that
 * service by hand. Each test therefore walks the chain one hop at a time, in the order the code
 * starts the services. Server calls are counted on a shared HTTP server, so tests compare against
 * counts taken before they act.
 */
package com.evrovan.singlegame.sdk.push;

import static com.evrovan.singlegame.sdk.TestSupport.server;
import static com.evrovan.singlegame.sdk.TestSupport.startPlatform;
import static com.evrovan.singlegame.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.evrovan.singlegame.sdk.R;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.util.SharePreferenceUtil;
import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.PushService;
import com.evrovan.udp.push.SGPushMessageService;
import com.evrovan.udp.push.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.PushServer;

/**
 * The Robolectric runner shadows the Application, PackageManager, NotificationManager and service
 * lifecycles, which lets the tests inspect started services, broadcasts and notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String APP_ID = "10000"; // the manifest's meta-data appid
    /**
     * Is rendered with the notification_simple layout, and is sent twice under the message id m1
     * to check that a repeated id shows nothing.
     */
    private static final String GIFT = "{\"type\":\"1\",\"title\":\"Gift\",\"content\":\"Come back\",\"url\":\"http://game.example/gift\"}";

    private Application app;
    private PushServer push;
    /**
     * Is kept so later startCommand calls reach the same PushService instance, and so tearDown can
     * destroy it.
     */
    private ServiceController<PushService> service;

    @Before
    public void setUp() {
        app = startPlatform();
        // The PushSDK instance is reached through the application and can keep entries across
        // tests; clearing it lets the unregister test expect an empty map.
        PushSDK.getInstantce(app).getAppMap().clear();
    }

    @After
    public void tearDown() {
        // Both fields stay null in tests that never register or build PushService.
        if (service != null) {
            service.destroy();
        }
        if (push != null) {
            push.close();
        }
    }

    /** Waits for the next service of that class the code starts, skipping others; its intent. */
    private Intent started(Class<?> cls) {
        // The lambda passed to waitFor cannot assign a local variable, so the match is handed out
        // through this holder.
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            // Drains the started-service queue. An intent of another class met on the way is
            // consumed and dropped, so a later call for that class will not see it.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found.set(i);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Runs the next started service of that class with its intent. */
    private <T extends Service> Intent run(Class<T> cls) {
        Intent intent = started(cls);
        // Each call builds a new service instance with flags 0 and start id 1, and does not
        // destroy it afterwards.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        return intent;
    }

    /** register() against a new push stand-in: PushService starts with the bind and connects. */
    private void register() throws Exception {
        push = PushServer.start();
        // Stores the local push server's host and port before register, so the PushService started
        // next connects to it.
        PreferencesUtil.getPreferences(app, "push_service_setting").edit()
                .putString("push_server_ip", push.host())
                .putString("push_server_port", String.valueOf(push.port())).commit();
        SogouGamePlatform.getInstance().register(app);
        // Builds PushService from the intent that register's bind started, so the connection runs
        // with the same extras the code sent.
        service = Robolectric.buildService(PushService.class, started(PushService.class)).create().startCommand(0, 1);
    }

    private void assertStopped() {
        Intent[] stopped = new Intent[1];
        // A one-slot array carries the stopped intent out of the lambda. The first stop seen must
        // be PushService's.
        waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(PushService.class.getName(), stopped[0].getComponent().getClassName());
    }

    /**
     * Counts the shared server's recorded calls with this path; a null module matches any module
     * parameter, otherwise the module parameter must match exactly.
     */
    private static long calls(String path, String module) {
        return server().calls().stream()
                .filter(c -> c.path.equals(path) && (module == null || module.equals(c.param("module")))).count();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Integer> layouts() {
        List<Integer> layouts = new ArrayList<>();
        // Each shown notification's custom content layout id, used to tell which template rendered
        // a message.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            layouts.add(n.contentView.getLayoutId());
        }
        return layouts;
    }

    @Test
    public void registerUploadsTheClientIdOnceAndStoresIt() throws Exception {
        // Taken before acting, because the server's call log is shared with other tests.
        long before = calls("/api/dj/v1/sgpush/register", null);
        register();
        // The bind answer goes through SGPushMessageService, which starts PushReceiveService with
        // the bind RECEIVE action and the client id.
        run(SGPushMessageService.class);
        Intent bind = run(PushReceiveService.class);
        assertEquals("com.evrovan.pushservice.action.bind.RECEIVE", bind.getAction());
        // The upload runs asynchronously, so the test waits for the stored flag before it compares
        // the id and the call count.
        waitFor(() -> SharePreferenceUtil.isPushClientIdUploaded(app));
        assertEquals(bind.getStringExtra("clientid"), SharePreferenceUtil.getPushClientId(app));
        assertEquals(before + 1, calls("/api/dj/v1/sgpush/register", null));

        // Registering again delivers the same client id, and the stored flag means no second
        // upload.
        SogouGamePlatform.getInstance().register(app);
        service.withIntent(started(PushService.class)).startCommand(0, 2);
        run(SGPushMessageService.class);
        assertEquals(bind.getStringExtra("clientid"), run(PushReceiveService.class).getStringExtra("clientid"));
        // The sleep and the looper idle give any late upload time to reach the server; without
        // them, a second register call made too late would go unnoticed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, calls("/api/dj/v1/sgpush/register", null));
    }

    @Test
    public void serverMessagesShowTheirNotificationOnce() throws Exception {
        // Serves a real PNG at the image URL's path /push/poster.png, so the image notification
        // can fetch its poster.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/sg_push_default_big_icon.png"));
        server().rawRoute("/push/poster.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
        });
        // Hits on /pv.gif with module push_daoda count arrivals; each message that is shown should
        // add exactly one.
        long arrivals = calls("/pv.gif", "push_daoda");
        register();
        // Only consumed, not run, so the next run of SGPushMessageService picks up the message's
        // intent and not the bind answer.
        started(SGPushMessageService.class); // the bind's answer: the client is connected

        push.sendPayload(APP_ID, "m1", 1, GIFT);
        run(SGPushMessageService.class);
        run(PushReceiveService.class);
        // Waits for both the notification and its arrival report, since they complete
        // independently.
        waitFor(() -> shadowOf(notifications()).size() == 1 && calls("/pv.gif", "push_daoda") == arrivals + 1);
        assertEquals(List.of(R.layout.notification_simple), layouts());

        // A type "2" payload with an image is expected to use the notification_image layout.
        push.sendPayload(APP_ID, "m2", 1, "{\"type\":\"2\",\"image\":\"http://cdn.example/push/poster.png\",\"url\":\"http://game.example/gift\"}");
        run(SGPushMessageService.class);
        run(PushReceiveService.class);
        waitFor(() -> shadowOf(notifications()).size() == 2 && calls("/pv.gif", "push_daoda") == arrivals + 2);
        assertTrue(layouts().contains(R.layout.notification_image));

        // Reuses the message id m1. SGPushMessageService runs, but it must start no
        // PushReceiveService and add no notification.
        push.sendPayload(APP_ID, "m1", 1, GIFT);
        run(SGPushMessageService.class);
        // Drains every remaining started intent, so any PushReceiveService start would fail the
        // assertion.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(PushReceiveService.class.getName(), i.getComponent().getClassName());
        }
        assertEquals(2, shadowOf(notifications()).size());
    }

    @Test
    public void receiverNotificationOpensTheAppOnClick() throws Exception {
        String pkg = app.getPackageName();
        ComponentName game = new ComponentName(pkg, pkg + ".GameActivity");
        // Registers a launcher activity for the app, so a click can resolve the app's launch
        // activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

        // The message_key "7" becomes the notification id, which is why the notification is looked
        // up as id 7.
        app.sendBroadcast(new Intent("com.evrovan.pushservice.action.notification.SHOW")
                .putExtra("data", "{\"title\":\"Event\",\"text\":\"Starts now\"}")
                .putExtra("app_id", APP_ID).putExtra("message_id", "n1").putExtra("message_key", "7"));
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications()).getNotification(pkg, 7);
        assertEquals("Event", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Starts now", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Clicking sends CLICK_ACK to PushService and starts the launcher activity registered
        // above.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.evrovan.pushservice.action.notification.CLICK_ACK", started(PushService.class).getAction());
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void messageServiceNotificationClickIsReportedCancelledAndOpensItsUrl() throws Exception {
        String pkg = app.getPackageName();
        Uri url = Uri.parse("http://game.example/event");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Gives the ACTION_VIEW intent for the URL an activity to resolve to, so opening the URL
        // shows up as a started activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, url), browser);

        // The message service is driven directly with a SHOW intent; its message_key "8" becomes
        // the notification id.
        Robolectric.buildService(SGPushMessageService.class,
                new Intent("com.evrovan.pushservice.action.notification.SHOW")
                        .putExtra("data", "{\"title\":\"Event\",\"text\":\"Starts now\",\"url\":\"" + url + "\"}")
                        .putExtra("app_id", APP_ID).putExtra("message_id", "n2").putExtra("message_key", "8"))
                .create().startCommand(0, 1);
        Notification shown = shadowOf(notifications()).getNotification(pkg, 8);
        assertEquals("Event", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Starts now", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The click goes back through SGPushMessageService. It starts PushReceiveService with
        // message.CLICK and the message id, and PushService with CLICK_ACK. It also cancels
        // notification 8 and opens the URL.
        shown.contentIntent.send();
        run(SGPushMessageService.class);
        Intent click = started(PushReceiveService.class);
        assertEquals("com.evrovan.pushservice.action.message.CLICK", click.getAction());
        assertEquals("n2", click.getStringExtra("message_id"));
        Intent ack = started(PushService.class);
        assertEquals("com.evrovan.pushservice.action.notification.CLICK_ACK", ack.getAction());
        assertNull(shadowOf(notifications()).getNotification(pkg, 8));
        assertEquals(url, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void messageReceiverRelaysConnectionStateToItsOwnApp() {
        // The receiver relays each state broadcast, in order, as this app's message RECEIVE
        // action. Each relay is limited to the app's own package and carries the original action
        // in "type".
        app.sendBroadcast(new Intent("com.evrovan.pushservice.action.pushstate.conn"));
        app.sendBroadcast(new Intent("com.evrovan.pushservice.action.pushstate.unconn"));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> relayed = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.evrovan.test.action.message.RECEIVE".equals(i.getAction())) {
                assertEquals(app.getPackageName(), i.getPackage());
                relayed.add(i.getStringExtra("type"));
            }
        }
        assertEquals(List.of("com.evrovan.pushservice.action.pushstate.conn",
                "com.evrovan.pushservice.action.pushstate.unconn"), relayed);
    }

    @Test
    public void disabledPushDoesNothingAndStopsTheService() throws Exception {
        // Turns off PushServiceEnabledDefault in the app's meta-data before register reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("PushServiceEnabledDefault", false);
        SogouGamePlatform.getInstance().register(app);
        shadowOf(Looper.getMainLooper()).idle();
        // With push disabled, register starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());

        // A message that arrives while push is disabled makes SGPushMessageService stop itself
        // without starting anything.
        SGPushMessageService messages = Robolectric.buildService(SGPushMessageService.class,
                new Intent("com.evrovan.pushservice.action.message.RECEIVE").putExtra("payload", "{}")
                        .putExtra("app_id", APP_ID).putExtra("message_id", "d1")).create().startCommand(0, 1).get();
        assertTrue(shadowOf(messages).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedService());

        // PushService created with no intent stops itself straight away. It is assigned to the
        // field so tearDown destroys it.
        service = Robolectric.buildService(PushService.class).create();
        assertStopped();
    }

    @Test
    public void unregisterDropsTheAppAndStopsTheServiceWhenNoneIsLeft() {
        SogouGamePlatform.getInstance().register(app);
        service = Robolectric.buildService(PushService.class, started(PushService.class)).create().startCommand(0, 1);
        // Registration reaches the app map asynchronously; the map holds the package name as a
        // value.
        waitFor(() -> PushSDK.getInstantce(app).getAppMap().containsValue(app.getPackageName()));

        SogouGamePlatform.getInstance().unregister(app);
        // Feeds unregister's intent to the same PushService. With no app left, it stops and the
        // map is empty.
        service.withIntent(started(PushService.class)).startCommand(0, 2);
        assertStopped();
        assertTrue(PushSDK.getInstantce(app).getAppMap().isEmpty());
    }
}
