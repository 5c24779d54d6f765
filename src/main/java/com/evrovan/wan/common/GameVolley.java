/*
 * Keeps one process-wide Volley request queue with its disk cache, plus a bitmap LRU sized from
 * the heap, behind static methods. init builds them for an application context, while
 * getRequestQueue and getImageLoader build them lazily from the platform context, so callers never
 * need to call init first. Every outgoing URL passes through rewrite. loadImage and the
 * ImageLoader both fill the same LRU, which getImageCache searches by url.
 */
package com.evrovan.wan.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.evrovan.singlegame.sdk.SogouGamePlatform;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * 全局请求队列、数据缓存（磁盘）和图片缓存（内存）
 */
public class GameVolley {

    /**
     * 服务器设置：设置后（如 http://127.0.0.1:8080）每个请求的协议、主机和端口都换成它，
     * 路径和参数不变；未设置时地址保持原样
     */
    public static final String SERVER_ROOT = "sdk.server.root";

    private static Context mContext;
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;
    private static LruCache<String, Bitmap> mImageCache;

    /**
     * 为这个应用建好请求队列和缓存；同一应用再调用不做任何事
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // Same application with a live queue: nothing is rebuilt and cached bitmaps survive.
        if (mRequestQueue != null && app == mContext) {
            return;
        }
        if (mRequestQueue != null) {
            // A new context replaces the queue, so the old queue's dispatcher threads are stopped
            // first.
            mRequestQueue.stop();
        }
        mContext = app;
        mRequestQueue = Volley.newRequestQueue(app,
                new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        return rewrite(originalUrl);
                    }
                }));
        // Capacity is an eighth of the maximum heap in bytes, charged by each bitmap's byte count;
        // e.g. a 256 MB heap holds 32 MB of bitmaps before the least recently used are evicted.
        mImageCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String key) {
                return mImageCache.get(key);
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                mImageCache.put(key, bitmap);
            }
        });
    }

    /**
     * Joins the root, with trailing slashes stripped, to the original path and query from
     * URL.getFile, dropping any fragment; e.g. a root ending in '/' plus '/api/x?a=1' gives a
     * single slash. An unset or empty property, or an unparseable URL, returns the input.
     */
    private static String rewrite(String originalUrl) {
        String root = System.getProperty(SERVER_ROOT);
        if (TextUtils.isEmpty(root)) {
            return originalUrl;
        }
        try {
            URL url = new URL(originalUrl);
            return root.replaceAll("/+$", "") + url.getFile();
        } catch (MalformedURLException e) {
            return originalUrl;
        }
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            init(SogouGamePlatform.getContext());
        }
        return mRequestQueue;
    }

    static synchronized ImageLoader getImageLoader() {
        // Called only for its side effect of making sure init has run.
        getRequestQueue();
        return mImageLoader;
    }

    /**
     * 把图片加载进图片缓存（key 即 url，getImageCache 可取回）；拿到图片时 onSuccess(res)，res 为图片是否本已在缓存中
     */
    public static void loadImage(final String url, final ImageListener listener) {
        if (getImageCache(url) != null) {
            listener.onSuccess(true);
            return;
        }
        // maxWidth and maxHeight of 0 keep the full decoded size; the result is cached under the
        // bare url.
        getRequestQueue().add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                mImageCache.put(url, bitmap);
                listener.onSuccess(false);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        }));
    }

    /**
     * 清空数据缓存和图片缓存
     */
    public static void clearCache() {
        getRequestQueue().getCache().clear();
        mImageCache.evictAll();
    }

    /**
     * 请求缓存中的数据（key 为请求的缓存 key，GET 请求即其 url），没有则返回 null
     */
    public static byte[] getDataCache(String key) {
        Cache.Entry entry = getRequestQueue().getCache().get(key);
        return entry == null ? null : entry.data;
    }

    /**
     * 内存中已加载的图片，没有则返回 null。ImageLoader 的 key 是 "#W宽#H高#S缩放方式" 加 url
     */
    public static Bitmap getImageCache(String url) {
        getRequestQueue();
        for (Map.Entry<String, Bitmap> entry : mImageCache.snapshot().entrySet()) {
            // An ImageLoader key loses its size prefix, while a bare-url key from loadImage stays
            // as it is, so both forms match. The first match wins, whatever its size.
            if (entry.getKey().replaceFirst("^#W\\d+#H\\d+#S\\d+", "").equals(url)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
