/*
 * Keeps one process-wide Volley request queue, created lazily from the application context. It
 * offers helpers to add tagged requests, cancel them by tag and read a cached JSON reply.
 */
package com.ixlarex.sowearn.net;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley请求帮助类
 */
public class VolleyUtil {
    private static VolleyUtil mInstance;//单例模式
    private RequestQueue mRequestQueue;//队列
    private Context mContext;

    /**
     * Keeping the application context instead of the caller's context stops the singleton from
     * holding on to a short-lived component.
     */
    private VolleyUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized VolleyUtil getInstance(Context cxt) {
        if (mInstance == null) {
            mInstance = new VolleyUtil(cxt);

        }
        return mInstance;
    }

    /**
     * Reads the cache entry for the request's cache key directly. Returns null when nothing is
     * cached or the bytes are not valid JSON. The body is decoded with the platform default
     * charset and returned whether or not the entry has expired.
     */
    public JSONObject getCache(JsonObjectRequest request
    ) {

    if (mRequestQueue == null) {
        mRequestQueue = Volley.newRequestQueue(mContext);
    }
    Cache cache = mRequestQueue.getCache();
    Cache.Entry entry = cache.get(request.getCacheKey());
    // 缓存中没有该请求
    if (entry == null) {
        return null;
    }
    String jsonString = new String( entry.data);
    JSONObject myJsonObject = null;
    try {
        myJsonObject = new JSONObject(jsonString);
    } catch (JSONException e) {
        e.printStackTrace();
    }
    return myJsonObject;
}


    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    /**
     * The tag is set before queueing, so cancelAll4RQ with the same tag can cancel this request.
     */
    public <T> void add2RQ(Request<T> request, Object tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelAll4RQ(Object tag){
        getRequestQueue().cancelAll(tag);
    }
}
