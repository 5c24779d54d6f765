/*
 * Volley's NetworkImageView bound to the shared GameVolley loader, so every instance reads and
 * fills the same bitmap LRU.
 */
package com.evrovan.wan.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 加载网络图片的 ImageView，使用 GameVolley 的图片加载器和缓存
 */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, GameVolley.getImageLoader());
    }

    /**
     * 加载中和加载失败时显示 defaultResId
     */
    public void setImageUrl(String url, int defaultResId) {
        // Set before the url so the placeholder is already in place when the load starts or fails.
        setDefaultImageResId(defaultResId);
        setImageUrl(url);
    }
}
