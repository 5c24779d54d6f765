/*
 * Robolectric tests for two small views. LoadingToast is checked through the window manager shadow
 * while the main looper, which Robolectric keeps paused, is moved forward by set amounts of time.
 * NormalSpinerAdapter is checked through a DataSetObserver and the row view it builds.
 */
package com.evrovan.singlegame.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallViewsTest {

    @Test
    public void loadingToastShowsItsTextForItsDurationThenHides() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow records the views added to the window manager, which is where the toast's
        // view shows up.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        LoadingToast.makeText(app, "加载中", 500).show();
        // show posts its work to the main looper, which runs only when idled.
        shadowOf(Looper.getMainLooper()).idle();

        List<View> shown = wm.getViews();
        assertEquals(1, shown.size());
        TextView text = shown.get(0).findViewById(R.id.sogou_game_sdk_login_alert_user);
        assertEquals("加载中", text.getText().toString());
        // 300 ms into the 500 ms duration the view is still present; 200 ms more reaches 500, and
        // then it must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(wm.getViews().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(wm.getViews().isEmpty());
    }

    @Test
    public void normalSpinerAdapterListsItsStrings() {
        Application app = RuntimeEnvironment.getApplication();
        NormalSpinerAdapter adapter = new NormalSpinerAdapter(app);
        // This refresh happens before the observer is registered, so only the second refresh can
        // set the flag.
        adapter.refreshData(Arrays.asList("Old Game"));
        boolean[] changed = {false};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        adapter.refreshData(Arrays.asList("Star Miner", "Tile Quest"));
        assertTrue(changed[0]);
        assertEquals(2, adapter.getCount());
        // With a null convertView, getView builds a new row whose root is a TextView; position 1
        // is the second string.
        assertEquals("Tile Quest", ((TextView) adapter.getView(1, null, new ListView(app))).getText().toString());
    }
}
