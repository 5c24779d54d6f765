/*
 * Volley request that decodes the body with its declared charset, or UTF-8 if none is given,
 * parses it into a JSONObject and delivers it to the listener. Charset or JSON failures become a
 * ParseError and reach the error listener instead.
 */
package com.evrovan.wan.common.net;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回 JSON 的请求，参数在 POST 时以表单提交（值为 null 的参数不提交）。
 * forceCache 时即使响应头不允许缓存，也把结果存入缓存以便读回；这样存下的条目已过期，下一次请求仍发往服务器。
 */
public class JSONObjectRequest extends Request<JSONObject> {

    private final Map<String, String> mParams;
    private final Response.Listener<JSONObject> mListener;
    private boolean mForceCache = false;

    public JSONObjectRequest(int method, String url, Map<String, String> params,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mListener = listener;
    }

    public void setForceCache(boolean forceCache) {
        mForceCache = forceCache;
    }

    @Override
    protected Map<String, String> getParams() {
        // Null params means no form body; otherwise a copy is returned, so removing null values
        // leaves the caller's map untouched.
        if (mParams == null) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>(mParams);
        // Drops every entry whose value is null; e.g. {a=1, b=null} posts only a=1.
        params.values().removeAll(Collections.singleton(null));
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject result = new JSONObject(json);
            // Volley's parseCacheHeaders gives null when Cache-Control says no-cache or no-store,
            // which is the case forceCache covers.
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            if (mForceCache && entry == null) {
                entry = new Cache.Entry();
                entry.data = response.data;
                entry.responseHeaders = response.headers;
                entry.allResponseHeaders = response.allHeaders;
                // serverDate comes from the local clock, and the entry has no ETag or
                // Last-Modified, so a later refetch is sent without conditional headers.
                entry.serverDate = System.currentTimeMillis();
            }
            return Response.success(result, entry);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
