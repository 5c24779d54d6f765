/*
 * Drives the example game from start to end in one JUnit test under Robolectric. It starts a local
 * API server and push server and points the SDK at them through a system property and the push
 * preferences. Then it opens the game and walks through its buttons. The main looper only runs
 * when advanced, so settle runs it until the API server stops receiving calls and waitFor runs it
 * until a condition holds; both give up after ten seconds. Activities and services are only
 * recorded as intents, so startedActivity and the service loop build them. mPrinted and mShots
 * keep the printed answers and the numbered images in order.
 */
package com.evrovan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.util.SharePreferenceUtil;
import com.evrovan.singlegame.sdk.view.FloatMenuIcon;
import com.evrovan.udp.push.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;
import stubs.PushServer;

/**
 * Runs the example game under Robolectric against the stand-ins in stubs/ on loopback: opens the
 * game screen, presses each button in turn, prints one line per SDK call with its outcome and
 * writes a PNG of each screen or dialog opened under target/example/. Not a test: only the
 * "example" Maven profile runs it (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class ExampleRun {

    /**
     * The path is relative to the working directory; run creates the directory before the first
     * shot.
     */
    private final File mOut = new File("target/example");
    private ApiServer mServer;
    private PushServer mPush;
    /**
     * Services built from the intents the push client started. They are destroyed in the finally
     * block so they do not outlive the run.
     */
    private final List<ServiceController<?>> mServices = new ArrayList<>();
    private ExampleGameActivity mGame;
    /**
     * Index of the next answer not yet printed. printAnswers advances it, and the waits compare
     * answers.size() with it to spot a new answer.
     */
    private int mPrinted;
    /**
     * Numbers the images 01, 02 and so on in the order they are written.
     */
    private int mShots;

    @Test
    public void run() throws IOException {
        mServer = ApiServer.start();
        // Set before the game is built, so the property is already in place when the SDK starts
        // making requests.
        System.setProperty("sdk.server.root", mServer.root());
        mPush = PushServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Writes the local push server's host and port into the push settings; the port is stored
        // as a string. commit writes synchronously, so the values are on disk before the game
        // starts.
        PreferencesUtil.getPreferences(app, "push_service_setting").edit()
                .putString("push_server_ip", mPush.host())
                .putString("push_server_port", String.valueOf(mPush.port())).commit();
        mOut.mkdirs();
        try {
            ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            mGame = game.get();
            // Login answers asynchronously. The run waits for the first answer, then settles so
            // the rest of the startup requests finish before printing.
            waitFor(() -> !mGame.answers.isEmpty());
            settle();
            printAnswers();
            // Robolectric starts no service by itself: run those the push client starts.
            waitFor(() -> {
                // Each pass drains the queue of started-service intents and builds and starts each
                // service. Services started earlier can queue more intents, so the draining
                // repeats inside the wait until the client id is marked uploaded.
                for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                    // startCommand(0, 1) passes no flags and start id 1, as for a first start.
                    mServices.add(Robolectric.buildService(serviceClass(i), i).create().startCommand(0, 1));
                }
                return SharePreferenceUtil.isPushClientIdUploaded(app);
            });
            // Printed either way, because waitFor returns after ten seconds without failing.
            System.out.println("register: push client id " + SharePreferenceUtil.getPushClientId(app)
                    + (SharePreferenceUtil.isPushClientIdUploaded(app) ? ", uploaded" : ", not uploaded"));
            shot(mGame.getWindow().getDecorView(), "game");

            press("Pay");
            // The pay screen is only recorded as an intent; startedActivity builds and shows it.
            Activity pay = startedActivity();
            System.out.println("pay: " + name(pay) + " opened, "
                    + text(pay.getWindow().getDecorView(), "sogou_game_sdk_pay_money"));
            shot(pay.getWindow().getDecorView(), "pay");
            // The pay button's click ends in a callback to the game. The run waits for an answer
            // beyond those already printed, then prints it.
            view(pay.getWindow().getDecorView(), "sogou_game_sdk_pay_ok").performClick();
            waitFor(() -> mGame.answers.size() > mPrinted);
            printAnswers();

            press("Exit");
            dialog("exit", "sogou_game_sdk_tv_name", "recommended games");
            press("Float menu");
            // The floating icon is its own window in the window manager, not part of the
            // activity's view tree, so it is looked up among the window manager's views.
            View icon = window(FloatMenuIcon.class);
            tap(icon);
            waitFor(() -> window(PopupWindow.class) != null);
            // An extra half second of looper time lets the menu's posted work run before its items
            // are counted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("float menu: " + name(icon) + " shown, its menu opened with "
                    + count(window(PopupWindow.class), "sogou_game_sdk_tv_name") + " recommended games");
            shotWindows("float-menu");
            // A second tap closes the menu, and waitFor confirms that its window has gone.
            tap(icon);
            waitFor(() -> window(PopupWindow.class) == null);
            // Pausing the controller runs the game's onPause, which asks the platform to hide the
            // menu; resume shows it again, and both states are printed.
            game.pause();
            settle();
            System.out.println("pause: floating icon " + (window(FloatMenuIcon.class) == null ? "hidden" : "still shown"));
            game.resume();
            settle();
            System.out.println("resume: floating icon " + (window(FloatMenuIcon.class) != null ? "shown" : "not shown"));
            press("More games");
            dialog("more games", "sogou_game_sdk_recomgame_app_name_tv", "games");
            press("Lottery");
            // The lottery dialog only opens after the id request answers, so the answer is awaited
            // before looking for the latest dialog.
            waitFor(() -> mGame.answers.size() > mPrinted);
            printAnswers();
            dialog("lottery", "sogou_game_sdk_prize_table_tv_", "prizes");
            press("Notice and ads");
            settle();
            // Notice and ads may open several dialogs. Each one still showing is saved under its
            // class name and dismissed.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    System.out.println("notice and ads: " + name(d) + " opened");
                    shot(d.getWindow().getDecorView(), name(d));
                    d.dismiss();
                }
            }
            press("Web view");
            // Both buttons open a screen with the same web view id, so one helper handles both.
            webScreen("web view", "webview");
            press("Agreement");
            webScreen("agreement", "agreement");
        } finally {
            // Runs even if a step throws: the services are destroyed first, then the servers they
            // talk to are closed.
            for (ServiceController<?> service : mServices) {
                service.destroy();
            }
            mPush.close();
            mServer.stop();
        }
    }

    /** The game's window of that kind (a popup's window is its PopupDecorView), or null. */
    private View window(Class<?> kind) {
        // Scans the shadow window manager's views in the order they were added and returns the
        // first match. A name starting with the kind's name plus '$' also matches nested classes,
        // such as a popup's decor view, which is not an instance of PopupWindow.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(mGame.getWindowManager())).getViews()) {
            if (kind.isInstance(view) || view.getClass().getName().startsWith(kind.getName() + "$")) {
                return view;
            }
        }
        return null;
    }

    /** A tap on the floating icon, in screen coordinates as the icon reads them. */
    private static void tap(View icon) {
        // The window params' x and y hold the icon's screen position.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The event is made at raw position (x+10, y+10), ten pixels into the icon.
            // offsetLocation then moves the view-relative point back by the window position while
            // the raw values stay put. For example, params x 600 and y 40 give raw (610, 50) and
            // local (10, 10).
            MotionEvent event = MotionEvent.obtain(0, 0, action, params.x + 10, params.y + 10, 0);
            event.offsetLocation(-params.x, -params.y);
            icon.dispatchTouchEvent(event);
            event.recycle();
        }
        // Gives the tap handling 100 ms of looper time to run what it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Presses the game's button with this label and lets the SDK answer. */
    private void press(String label) {
        // find searches the game's view tree depth first and takes the first button whose text
        // equals the label.
        Button button = find(mGame.getWindow().getDecorView(), label);
        if (button == null) {
            throw new IllegalStateException("no button " + label);
        }
        button.performClick();
        settle();
    }

    /** Prints the dialog the last press opened, with the size of its list, then closes it. */
    private void dialog(String what, String idPrefix, String listName) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog from an earlier step, so the isShowing check rejects
        // one that is already closed.
        if (dialog == null || !dialog.isShowing()) {
            System.out.println(what + ": no dialog opened");
            return;
        }
        View decor = dialog.getWindow().getDecorView();
        System.out.println(what + ": " + name(dialog) + " opened, "
                + count(decor, idPrefix) + " " + listName);
        // Spaces become hyphens in the file name, so 'more games' is saved as NN-more-games.png.
        shot(decor, what.replace(' ', '-'));
        dialog.dismiss();
        settle();
        printAnswers();
    }

    /** Prints the web screen the last press opened: its title and the page it loads. */
    private void webScreen(String what, String file) throws IOException {
        Activity screen = startedActivity();
        View decor = screen.getWindow().getDecorView();
        // Both web screens use the same web view id. The shadow's last loaded URL shows which page
        // the screen asked for.
        WebView web = (WebView) view(decor, "sogou_game_sdk_agree_webview");
        System.out.println(what + ": " + name(screen) + " opened, title \""
                + text(decor, "sogou_game_sdk_logo_text") + "\", loads " + shadowOf(web).getLastLoadedUrl());
        shot(decor, file);
    }

    /** The activity the SDK started last, created and shown. */
    private Activity startedActivity() {
        // The activity may be started from the application or from the game activity, and each
        // keeps its own record, so both are checked. getNextStartedActivity also removes the
        // intent it returns.
        Intent intent = shadowOf(mGame.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(mGame).getNextStartedActivity();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup runs create, start, resume and visible, so the new window has laid-out views
            // to read.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            // The class is named by the intent's component. A name not on the classpath is
            // rethrown as IllegalStateException.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many shown text views have an id that starts with the prefix and say something. */
    private static int count(View view, String idPrefix) {
        // Recurses through view groups. A leaf counts as 1 only if it is a shown TextView with a
        // resource id whose entry name starts with idPrefix and whose text is not empty.
        int found = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found += count(((ViewGroup) view).getChildAt(i), idPrefix);
            }
        } else if (view instanceof TextView && view.getId() > 0 && view.isShown()
                && view.getResources().getResourceEntryName(view.getId()).startsWith(idPrefix)) {
            found += ((TextView) view).getText().length() > 0 ? 1 : 0;
        }
        return found;
    }

    /** The class's name, or its superclass's for an anonymous class (the game's ExitDialog). */
    private static String name(Object object) {
        Class<?> type = object.getClass();
        // For an anonymous subclass this gives the named superclass, so an anonymous dialog is
        // still printed and saved under a readable name.
        return type.isAnonymousClass() ? type.getSuperclass().getSimpleName() : type.getSimpleName();
    }

    private static Button find(View view, String label) {
        // contentEquals compares the label with the button's CharSequence text without converting
        // it to a String.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View view(View root, String idName) {
        // The id is resolved by name at runtime in the view's own package, so no R constants from
        // the SDK are needed here.
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    private static String text(View root, String idName) {
        View view = view(root, idName);
        // Returns an empty string when the id is not found or the view is not a TextView, so the
        // printed line still reads sensibly.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** Prints the game's status lines that are not printed yet. */
    private void printAnswers() {
        while (mPrinted < mGame.answers.size()) {
            System.out.println(mGame.answers.get(mPrinted++));
        }
    }

    /** Draws the view over a dark backdrop into target/example/NN-name.png. */
    private void shot(View view, String name) throws IOException {
        // The view must already be laid out; Bitmap.createBitmap throws for a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The dark gray is drawn first, so transparent parts of a dialog show against it instead
        // of staying transparent in the PNG.
        canvas.drawColor(Color.DKGRAY);
        view.draw(canvas);
        write(bitmap, name);
    }

    private void write(Bitmap bitmap, String name) throws IOException {
        // The counter is incremented first and %02d pads it with a zero, so the third image is
        // 03-name.png.
        File file = new File(mOut, String.format("%02d-%s.png", ++mShots, name));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + file.getPath());
    }

    /** Draws the game's screen with the floating icon and its menu at their places over it. */
    private void shotWindows(String name) throws IOException {
        View screen = mGame.getWindow().getDecorView();
        // Drawing the decor view alone misses the separate windows. Each window is therefore drawn
        // where Gravity.apply places it from its gravity, its size and its x and y offsets within
        // the screen frame. Both windows must exist, so this is called only while the menu is
        // open.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Rect frame = new Rect(0, 0, screen.getWidth(), screen.getHeight());
        for (View view : new View[] {window(FloatMenuIcon.class), window(PopupWindow.class)}) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            Rect place = new Rect();
            Gravity.apply(params.gravity, view.getWidth(), view.getHeight(), frame, params.x, params.y, place);
            // save and restore keep each translate to a single window.
            canvas.save();
            canvas.translate(place.left, place.top);
            view.draw(canvas);
            canvas.restore();
        }
        write(bitmap, name);
    }

    /** Runs the main looper, its clock with it, until the stand-in server is quiet for half a second. */
    private void settle() {
        // calls starts at -1, so the first pass always records the count and restarts the quiet
        // timer.
        int calls = -1;
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10000;
        // Each pass moves the looper 20 ms of virtual time and sleeps 20 ms of real time so server
        // threads can answer. It stops once the call count has been still for more than 500 ms, or
        // after ten seconds at most.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (mServer.calls().size() != calls) {
                calls = mServer.calls().size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500) {
                return;
            }
            sleep();
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each pass, so one that is already true costs no looper
        // time. After ten seconds the method just returns and the caller goes on with whatever
        // state it finds.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep();
        }
    }

    private static void sleep() {
        try {
            // A real sleep lets the server and network threads run; idleFor only moves the
            // looper's virtual clock.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
