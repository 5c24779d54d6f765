/*
 * Tests how the push SDK decides which installed app runs the push service. pushApp installs a
 * fake package with a receiver for the push METHOD action, a PushServiceEnabledDefault flag in its
 * metadata and, when priority is non-zero, a stored priority in that package's
 * push_service_setting preferences. PushSDKUtil.shouldStopSelf and Utils.getHighestServiceInfo
 * then rank those apps against this one by priority, enabled flag and package hash. Two further
 * tests cover storing a client id in another package's context and MessageIdManager's duplicate
 * check.
 */
package com.evrovan.udp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.evrovan.udp.push.db.MessageIdManager;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs another app with a push receiver, its kept push priority (0: none) and push switch. */
    private void pushApp(String pkg, long priority, boolean enabled) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // A private folder under this app stands as the other package's data directory, so its
        // preferences have somewhere to be written.
        info.applicationInfo.dataDir = app.getDir(pkg, Context.MODE_PRIVATE).getPath();
        info.applicationInfo.targetSdkVersion = 35; // a current app, whose settings stay private
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putBoolean("PushServiceEnabledDefault", enabled);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName receiver = new ComponentName(pkg, PushServiceReceiver.class.getName());
        // The receiver and its filter for the push action let a query for that action find this
        // package.
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter("com.evrovan.pushservice.action.METHOD"));
        // A priority of 0 stores nothing, which leaves the app unranked.
        if (priority != 0) {
            // createPackageContext makes the write land in the other package's preferences, and
            // commit writes synchronously so the value can be read at once.
            PreferencesUtil.getPreferences(app.createPackageContext(pkg, 0), "push_service_setting").edit()
                    .putLong("priority", priority).commit();
        }
    }

    // This app's own priority is 1 + 10 x its SdkVersion 4.0 = 41.

    @Test
    public void theServiceStopsOnlyForAnEnabledAppOfHigherPriority() throws Exception {
        // 40 is below this app's 41, and 90 belongs to a disabled app, so neither should make this
        // app stop.
        pushApp("com.other.low", 40, true);
        pushApp("com.other.off", 90, false);
        assertFalse(PushSDKUtil.shouldStopSelf(app));
        // An enabled app with 42 outranks 41, so this app must now stop.
        pushApp("com.other.high", 42, true);
        assertTrue(PushSDKUtil.shouldStopSelf(app));
    }

    @Test
    public void anEqualPriorityGoesToTheLargerPackageHash() throws Exception {
        // "com.other.beta" hashes below this app's package, "com.other.alpha" above it.
        pushApp("com.other.beta", 41, true);
        assertFalse(PushSDKUtil.shouldStopSelf(app));
        // At the same priority, alpha's larger hash wins, so this app must give way.
        pushApp("com.other.alpha", 41, true);
        assertTrue(PushSDKUtil.shouldStopSelf(app));
    }

    @Test
    public void highestServiceIsEveryUnrankedAppAndTheEnabledTopOne() throws Exception {
        // Expected: this app and p.unranked (no stored priority, listed even though disabled)
        // first, then only p.two, the enabled top-priority app whose hash beats p.one's; p.low is
        // outranked and p.off is disabled despite 90.
        pushApp("p.low", 10, true);
        pushApp("p.one", 30, true);  // hash below p.two's
        pushApp("p.two", 30, true);
        pushApp("p.off", 90, false);
        pushApp("p.unranked", 0, false);
        // This app keeps no priority yet, so it is unranked too.
        assertEquals(Arrays.asList(app.getPackageName(), "p.unranked", "p.two"),
                Utils.getHighestServiceInfo(app));
    }

    @Test
    public void aCurrentAppKeepsItsPushSettings() throws Exception {
        pushApp("com.other.current", 0, true);
        Context other = app.createPackageContext("com.other.current", 0);
        // The id is read back both through getClientId and straight from that package's
        // push_service_setting, which shows where it is kept.
        PreferencesUtil.setClientId(other, "c1");
        assertEquals("c1", PreferencesUtil.getClientId(other));
        assertEquals("c1", PreferencesUtil.getPreferences(other, "com.other.current", "push_service_setting")
                .getString("client_id", ""));
    }

    @Test
    public void aMessageIsNewOncePerIdAndSendCount() {
        MessageIdManager ids = MessageIdManager.getInstance(app);
        // A message is new once per pair of id and send count: m1 with count 1 a second time is
        // rejected, while a new count or a new id is accepted.
        assertTrue(ids.checkMsg("m1", "1"));
        assertFalse(ids.checkMsg("m1", "1"));
        assertTrue(ids.checkMsg("m1", "2"));
        assertTrue(ids.checkMsg("m2", "1"));
    }
}
