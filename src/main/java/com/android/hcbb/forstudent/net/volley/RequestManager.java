/*
 * Holds one Volley request queue and one image loader as static state, both created by
 * init(Context). Until init runs, addRequest and cancelAll reach a null queue and getImageLoader
 * returns null, so init must be called first.
 */
package com.android.hcbb.forstudent.net.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley请求队列管理
 */
public class RequestManager {
    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        // 图片内存缓存取可用内存的八分之一
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // Sizes are counted in bytes to match cacheSize: for example, a 256 MB heap limit gives
        // 33,554,432 bytes, and a 1000x1000 ARGB_8888 bitmap counts for 4,000,000 of them.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        // The string Volley passes in is its cache key for the request, derived from the URL; a
        // null from getBitmap is a miss, which makes the loader fetch the image and then store it
        // through putBitmap.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static void addRequest(Request<?> request, Object tag) {
        // The tag lets cancelAll(tag) later drop every queued request that was added with the same
        // tag.
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
