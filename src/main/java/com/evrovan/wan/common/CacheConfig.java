/*
 * Mutable holder for cache and image storage settings.
 */
package com.evrovan.wan.common;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 缓存配置信息
 */
public class CacheConfig {

    /**
     * 缓存目录
     */
    public String cacheDir;
    /**
     * 缓存大小
     */
    public int size;
    /**
     * 本地图片存储路径
     */
    public String imagePath;
    /**
     * 本地图片存储大小
     */
    public int imageSize;
    /**
     * 本地图片存储格式
     */
    public Bitmap.CompressFormat imageCompressFormat;
    public int imageQuality;

    /**
     * The image fields get defaults: the app cache directory, 10 * 1024 * 1024 = 10,485,760 bytes,
     * and PNG at quality 100. cacheDir and size keep null and 0 until assigned.
     */
    public CacheConfig(Context context) {
        imagePath = context.getCacheDir().getPath();
        imageSize = 10 * 1024 * 1024;
        imageCompressFormat = Bitmap.CompressFormat.PNG;
        imageQuality = 100;
    }

}
