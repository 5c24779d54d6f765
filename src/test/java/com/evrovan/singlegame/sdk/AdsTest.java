/*
 * Robolectric tests of the exit-ad service against the local test server. A successful load stores
 * the ad in shared preferences; after that, action opens its download or its page, and clearing
 * the cache brings back the default ad. A failed reply or image records a numbered error and page
 * views, every load queries the server again, and parseAds keeps defaults for missing fields.
 */
package com.evrovan.singlegame.sdk;

import static com.evrovan.singlegame.sdk.TestSupport.server;
import static com.evrovan.singlegame.sdk.TestSupport.startPlatform;
import static com.evrovan.singlegame.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.evrovan.singlegame.sdk.Constant.Constants.Keys;
import com.evrovan.singlegame.sdk.bean.Ads;
import com.evrovan.singlegame.sdk.service.AdService;
import com.evrovan.singlegame.sdk.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final AdService service = AdService.getInstance();

    private static boolean pv(String module) {
        // True once any recorded /pv.gif call carried this module parameter.
        return server().calls().stream().anyMatch(c -> c.path.equals("/pv.gif") && module.equals(c.param("module")));
    }

    private static String opened(Activity activity) {
        // Consumes the next intent recorded as started from this activity and returns its data
        // URI.
        return shadowOf(activity).getNextStartedActivity().getData().toString();
    }

    @Test
    public void loadedAdIsShownAndClickedUntilTheCacheIsCleared() {
        Application app = startPlatform();
        SogouGamePlatform platform = SogouGamePlatform.getInstance();
        platform.clearCache();
        platform.loadAd();
        // The stored icon URL is taken as the sign that the load has finished.
        waitFor(() -> SharePreferenceUtil.getStringValue(app, Keys.ADS_ICON_URL) != null
                && !SharePreferenceUtil.getStringValue(app, Keys.ADS_ICON_URL).isEmpty());

        assertFalse(service.isShowDefaultAds(app));
        Ads ads = service.getCurrentAds(app);
        assertEquals(2001, ads.adid);
        assertEquals("2001", SharePreferenceUtil.getStringValue(app, Keys.AD_ID));
        assertEquals(server().root() + "/files/starminer.apk", ads.actionData.downloadUrl);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The click must both report an ads_click page view carrying the package and download URL
        // and open the download URL.
        service.action(activity, ads);
        // PvTranscation url-encodes the click's own parameters once more than the form does.
        waitFor(() -> server().calls().stream().anyMatch(c -> "ads_click".equals(c.param("module"))
                && ads.actionData.downloadUrl.equals(URLDecoder.decode(c.param("downloadUrl"), UTF_8))
                && "com.example.starminer".equals(c.param("packageName"))));
        assertEquals(ads.actionData.downloadUrl, opened(activity));
        // With action set to BROWSER_URL, the page URL is opened instead.
        ads.action = AdService.BROWSER_URL;
        ads.actionData.url = "http://games.example/page";
        service.action(activity, ads);
        assertEquals("http://games.example/page", opened(activity));
        service.action(activity, service.getDefaultAds(app));
        assertEquals("http://games.example/", opened(activity));

        platform.clearCache();
        // Clearing the cache drops the stored ad, so the default ad is shown again.
        assertTrue(service.isShowDefaultAds(app));
    }

    @Test
    public void failedReplyOrImageStoresTheReasonAndGivesTheDefault() {
        Application app = startPlatform();
        SogouGamePlatform platform = SogouGamePlatform.getInstance();
        try {
            platform.clearCache();
            // A 500 with no body on the ad endpoint gives error event 3, followed by a page view
            // for choosing the default ad.
            server().rawRoute("/api/dj/v1/ads/exit", exchange -> exchange.sendResponseHeaders(500, -1));
            platform.loadAd();
            waitFor(() -> pv("ads_error_3"));
            assertEquals("3", SharePreferenceUtil.getStringValue(app, Keys.ADS_ERROR_EVENT));
            assertTrue(service.isShowDefaultAds(app));
            waitFor(() -> pv("ads_select_default_3"));

            server().reset();
            // Here the reply is fine but the image fetch fails, which gives event 4.
            server().rawRoute("/ads/exit.png", exchange -> exchange.sendResponseHeaders(404, -1));
            platform.loadAd();
            waitFor(() -> pv("ads_error_4"));
            assertEquals("4", SharePreferenceUtil.getStringValue(app, Keys.ADS_ERROR_EVENT));
            assertTrue(service.isShowDefaultAds(app));
        } finally {
            server().reset();
        }
    }

    @Test
    public void everyLoadAdAsksTheServerSoAnErrorReplyOrAnOldAdIsNotKept() {
        Application app = startPlatform();
        SogouGamePlatform platform = SogouGamePlatform.getInstance();
        try {
            platform.clearCache();
            // A failure reply from ApiServer.fail must end as event 3, just as an HTTP error does.
            server().route("/api/dj/v1/ads/exit", call -> ApiServer.fail(500, "busy"));
            platform.loadAd();
            waitFor(() -> "3".equals(SharePreferenceUtil.getStringValue(app, Keys.ADS_ERROR_EVENT)));

            server().reset();
            // Once the routes are reset the normal ad arrives, so the failure reply wasn't served
            // from cache.
            platform.loadAd();
            waitFor(() -> adId(app) == 2001);

            // A new ad id on the next load must replace 2001, so an earlier ad isn't kept either.
            server().route("/api/dj/v1/ads/exit", call -> "{\"result\":{\"ad_id\":2002,\"img\":\""
                    + server().root() + "/ads/exit.png\",\"action\":2,\"action_data\":{\"url\":\"http://games.example/new\"}}}");
            platform.loadAd();
            waitFor(() -> adId(app) == 2002);
        } finally {
            server().reset();
        }
    }

    private long adId(Application app) {
        Ads ads = service.getCurrentAds(app);
        // Returns 0 when nothing is stored, so waitFor keeps polling rather than failing on null.
        return ads == null ? 0 : ads.adid;
    }

    @Test
    public void parseAdsKeepsDefaultsForMissingFields() throws JSONException {
        Application app = startPlatform();
        assertNull(service.parseAds(app, null));
        // Both a null object and a null result give no ad.
        assertNull(service.parseAds(app, new JSONObject("{\"result\":null}")));

        Ads imageOnly = service.parseAds(app, new JSONObject("{\"result\":{\"img\":\"a.png\"}}"));
        assertEquals("a.png", imageOnly.img);
        assertEquals(0, imageOnly.adid);
        // Absent fields keep their defaults: adid 0 and no actionData.
        assertNull(imageOnly.actionData);

        Ads urlOnly = service.parseAds(app, new JSONObject("{\"result\":{\"action\":2,\"action_data\":{\"url\":\"u\"}}}"));
        assertEquals(2, urlOnly.action);
        assertEquals("u", urlOnly.actionData.url);
        assertNull(urlOnly.actionData.downloadUrl);
        try {
            // A non-object action_data must throw JSONException rather than be skipped.
            service.parseAds(app, new JSONObject("{\"result\":{\"action_data\":\"x\"}}"));
            fail("a non-object action_data parses");
        } catch (JSONException expected) {
        }
    }
}
