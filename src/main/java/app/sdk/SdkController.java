/*
 * Contract for an ad SDK controller: initialization, registration, ad loading and display, mode
 * switching, pause and resume, and cache clearing.
 */
package app.sdk;

import android.content.Context;

public interface SdkController {
    void init(Context context);
    void register(Context context);
    void unregister(Context context);
    void loadAd();
    void show(int position, Context context);
    void initWithAppInfo(Context baseContext,String appId, String appKey,String channel);
    void setMode(int mode);
    void pause();
    void resume();

    void clearCache();
}
