/*
 * Robolectric tests for the SDK's small utility classes, each test building its own objects from
 * the test application. The HTTP test adds its own routes to the shared local ApiServer and always
 * calls reset() in finally, so later tests get the default routes back. The drawable tests check
 * which drawable a StateListDrawable picks for the pressed and unpressed states. The list test
 * drives RefreshListView's scroll callbacks by hand and counts how often the refresh listener
 * fires.
 */
package com.evrovan.singlegame.sdk.util;

import static com.evrovan.singlegame.sdk.TestSupport.server;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import com.evrovan.singlegame.sdk.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SmallPiecesTest {

    /**
     * Gives the four HTTP helpers, which return either a String or an InputStream, one lambda type
     * so the 404 check can loop over them.
     */
    private interface Request {
        Object send() throws IOException;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), UTF_8);
    }

    @Test
    public void httpRequestsReturnTheBodyWithoutLineBreaksAndFailOtherwise() throws IOException {
        ApiServer server = server();
        // The echo body has a newline between its fields and ends in CRLF, so comparing it with
        // single-line strings checks that the helpers drop line breaks from the reply.
        server.route("/t/echo", call -> "{\"m\":\"" + call.method + "\",\n\"v\":\"" + call.param("v") + "\"}\r\n");
        // Echoes the request's Content-Type on the first line and the raw body after it, so the
        // assertion below sees the exact multipart bytes uploadImageFile wrote.
        server.rawRoute("/t/upload", exchange -> {
            byte[] body = (exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        String url = server.root() + "/t/echo";
        // A non-ASCII value checks that the form is encoded and the reply decoded as UTF-8 in both
        // directions.
        List<NameValuePair> form = List.of(new BasicNameValuePair("v", "值"));
        try {
            // httpGet's second argument is sent as the Cookie header, which the next line reads
            // back from the recorded call.
            assertEquals("{\"m\":\"GET\",\"v\":\"1\"}", HttpUtils.httpGet(url + "?v=1", "c=1"));
            assertEquals("c=1", server.lastCall("/t/echo").headers.getFirst("Cookie"));
            // get and post return the reply as a stream rather than a String, and read() turns it
            // back for the same comparison.
            assertEquals("{\"m\":\"GET\",\"v\":\"2\"}", read(HttpUtils.get(url + "?v=2")));
            assertEquals("{\"m\":\"POST\",\"v\":\"值\"}", HttpUtils.httpPost(url, form, null));
            assertEquals("{\"m\":\"POST\",\"v\":\"值\"}", read(HttpUtils.post(url, form, null)));
            // The expected text fixes the boundary, the field part coming before the file part,
            // the image/pjpeg type sent even for a .png name, and the closing boundary with its
            // trailing CRLF.
            assertEquals("multipart/form-data;boundary=*****\n--*****\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n"
                    + "7\r\n--*****\r\nContent-Disposition: form-data; name=\"file\";filename=\"a.png\"\r\n"
                    + "Content-Type: image/pjpeg\r\n\r\nIMAGE\r\n--*****--\r\n",
                    read(HttpUtils.uploadImageFile(server.root() + "/t/upload", List.of(new BasicNameValuePair("uid", "7")),
                            new ByteArrayInputStream("IMAGE".getBytes(UTF_8)), "file", "a.png", "c=1")));

            // No route is registered for this path, so ApiServer.dispatch answers 404 with no
            // body.
            String missing = server.root() + "/t/missing";
            // Each helper must turn a non-200 reply into an IOException with the fixed message
            // checked below instead of returning the body.
            for (Request request : new Request[] {() -> HttpUtils.httpGet(missing, null), () -> HttpUtils.get(missing),
                    () -> HttpUtils.httpPost(missing, form, null), () -> HttpUtils.post(missing, form, null)}) {
                try {
                    request.send();
                    fail("a 404 reply is read");
                } catch (IOException e) {
                    assertEquals("连接出错", e.getMessage());
                }
            }
        } finally {
            // The server is shared with other tests, so the echo and upload routes added here must
            // not outlive this test.
            server.reset();
        }
    }

    @Test
    public void md5AndReplaceGiveTheKnownResults() {
        // The well-known MD5 digest of "abc", written as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HttpUtils.getMD5("abc".getBytes(UTF_8)));
        // STR_RETURN_SPACE must match both CRLF and a lone LF, each becoming a single space, so
        // "a\r\nb\nc" gives "a b c".
        assertEquals("a b c", HttpUtils.eregiReplace(HttpUtils.STR_RETURN_SPACE, " ", "a\r\nb\nc"));
        // The match is case-insensitive but the replacement is not.
        assertEquals("aXb", HttpUtils.eregiReplace("x", "-", "aXb"));
    }

    @Test
    public void localVariableReadsBackWhatItSavedAndDefaultsTheRest() {
        LocalVariable local = LocalVariable.getInstance(RuntimeEnvironment.getApplication());
        local.saveStrSP("s", "text");
        local.saveBoolSP("b", true);
        local.saveIntSP("i", 7);
        // 1L << 40 is outside the int range, so a long that was cut to an int on save or load
        // would fail this round trip.
        local.saveLongSP("l", 1L << 40);
        assertEquals("text", local.getStrSP("s"));
        assertTrue(local.getBoolSP("b"));
        assertEquals(7, local.getIntSP("i"));
        assertEquals(1L << 40, local.getLongSP("l"));
        // Keys that were never saved give "", false, 0 and 0L rather than null or an exception.
        assertEquals("", local.getStrSP("none"));
        assertEquals(false, local.getBoolSP("none"));
        assertEquals(0, local.getIntSP("none"));
        assertEquals(0, local.getLongSP("none"));
    }

    @Test
    public void stateListDrawableHasAPressedState() {
        Application app = RuntimeEnvironment.getApplication();
        // The pressed state is set first and its drawable kept, then the plain enabled state, so
        // the two getCurrent results can be compared.
        StateListDrawable drawable = ImageUtil.getStateListDrawable(R.drawable.sogou_game_sdk_float_icon, app);
        drawable.setState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled});
        Drawable pressed = drawable.getCurrent();
        drawable.setState(new int[] {android.R.attr.state_enabled});
        assertTrue(pressed instanceof BitmapDrawable);
        assertNotSame(drawable.getCurrent(), pressed);
    }

    @Test
    public void shapesAndSelectorsGetAPressedStateToo() {
        Application app = RuntimeEnvironment.getApplication();
        // Two other resource kinds (a shape and a selector, per the test name) must also give a
        // bitmap for the pressed state.
        for (int id : new int[] {R.drawable.sogou_game_sdk_dialogs_close, R.drawable.sogou_game_sdk_drawable_transparent}) {
            StateListDrawable drawable = ImageUtil.getStateListDrawable(id, app);
            drawable.setState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled});
            assertTrue(drawable.getCurrent() instanceof BitmapDrawable);
        }
    }

    @Test
    public void imageByNameNeedsNoEarlierStateListCall() throws Exception {
        // Clears ImageUtil's static mContext by reflection so getImageDrawable runs with no
        // context left by an earlier getStateListDrawable call; this relies on the field being
        // named mContext.
        Field context = ImageUtil.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, null); // as in a fresh process
        Drawable icon = ImageUtil.getImageDrawable("sogou_game_sdk_float_icon", RuntimeEnvironment.getApplication());
        assertTrue(icon instanceof BitmapDrawable);
    }

    @Test
    public void refreshListViewShowsItsFooterAndLoadsOnceUntilHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshListView list = new RefreshListView(activity, null);
        // Two rows, so the wrapped adapter has three entries and RefreshListView's footer is at
        // position 2.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        int[] loads = {0};
        list.setOnRefreshListener(() -> loads[0]++);
        // setAdapter wraps the adapter in a HeaderViewListAdapter, and position 2 is the footer.
        View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(2, null, list);
        // A negative top padding is how the footer stays hidden before any load.
        assertTrue(footer.getPaddingTop() < 0);

        // onScroll takes first visible, visible count and total: rows 0 and 1 of 3 are shown, the
        // footer at 2 is not, so going idle loads nothing.
        list.onScroll(list, 0, 2, 3);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, loads[0]);
        // First visible 1 with 2 visible shows rows 1 and 2, which reaches the last entry, so the
        // next idle state fires one load.
        list.onScroll(list, 1, 2, 3);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A fling is not the idle state, so the count stays at one.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertEquals(1, loads[0]);
        // During a load the footer is shown with zero top padding.
        assertEquals(0, footer.getPaddingTop());

        // hideFooterView ends the load: the footer is hidden again, and since the last scroll
        // position is still at the end, the next idle state loads a second time.
        list.hideFooterView();
        assertTrue(footer.getPaddingTop() < 0);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads[0]);
    }
}
