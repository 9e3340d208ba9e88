/*
 * Volley JSON request fixed to POST that can add one Cookie header. setSendCookie must run before
 * the request is queued, since Volley reads getHeaders when it performs the request.
 */
package com.ixlarex.sowearn.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 以POST方式发送JSON请求体, 可以带上会话的Cookie
 */
public class JsonObjectPostRequest extends JsonObjectRequest {

    private String cookie;

    public JsonObjectPostRequest(String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }

    /**
     * 设置请求头里的Cookie, 如 "JSESSIONID=xxx"
     */
    public void setSendCookie(String cookie) {
        this.cookie = cookie;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (cookie == null) {
            return super.getHeaders();
        }
        // The parent's map can be immutable (Volley's base request returns an empty map), so the
        // Cookie is added to a copy and the parent's map is left untouched.
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        headers.put("Cookie", cookie);
        return headers;
    }
}
