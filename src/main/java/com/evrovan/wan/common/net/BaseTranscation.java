/*
 * Base for one HTTP call. A subclass supplies the development and production URLs, extra
 * parameters and a tag, and a concrete base class supplies newRequest. get or post runs process,
 * which sets the URL, lets the subclass add params, builds the request and adds it to the shared
 * GameVolley queue. Replies come back through notifyResult and network errors through
 * errorListener, and both reach the single HttpCallback as onSuccess or onFailure with a code.
 */
package com.evrovan.wan.common.net;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.wan.common.GameVolley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseTranscation {
    protected String TAG = getClass().getName();
    protected HttpCallback callback;
    protected RequestQueue mQueue;
    protected String url;
    protected Map<String, String> params;
    /**
     * shouldCache is applied to every request in process; forceCache is passed on by
     * BaseJsonTransaction2.
     */
    protected boolean shouldCache = true;
    protected boolean forceCache = false;

    protected BaseTranscation() {
    }

    protected BaseTranscation(HttpCallback callback) {
        this.callback = callback;
        // The queue is fetched once here, which initialises GameVolley lazily if needed.
        mQueue = GameVolley.getRequestQueue();
    }

    /**
     * 空值按空串提交（volley 的表单不接受 null）
     */
    public BaseTranscation setParam(String key, String value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(key, value == null ? "" : value);
        return this;
    }

    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "onErrorResponse " + error);
            if (callback != null) {
                // Any Volley error, including HTTP error statuses and parse errors, is reported as
                // code -1 with its client message; the error itself is only logged.
                callback.onFailure(-1, HttpErrorUtil.getErrorMsg(-1), null);
            }
        }
    };

    /**
     * 开发模式请求开发地址，否则请求正式地址
     */
    public void configDevMode() {
        if (SogouGamePlatform.getInstance().isDevelopMode()) {
            url = getDevelopUrl();
        } else {
            url = getBasicUrl();
        }
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public String getUrlWithQueryString(String url) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // Uses '&' when the URL already has a query; e.g. 'a?x=1' with k=v gives 'a?x=1&k=v', and
        // 'a' gives 'a?k=v'. Pair order follows the HashMap, so it is not fixed.
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                sb.append(sep).append(URLEncoder.encode(entry.getKey(), "utf-8"))
                        .append('=').append(URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sep = '&';
        }
        return sb.toString();
    }

    /**
     * 按开发模式定好地址，调 prepareRequestOther 补参数（GET 时参数拼进地址），再把 newRequest 做出的请求加入队列；
     * 请求做不出时回调 -2
     */
    private void process(int method) {
        try {
            // url is set from getDevelopUrl or getBasicUrl on every call, before
            // prepareRequestOther adds its params.
            configDevMode();
            prepareRequestOther();
            if (Request.Method.GET == method) {
                // Only GET carries params in the URL; for POST the request's getParams sends them
                // as a form body.
                url = getUrlWithQueryString(url);
            }
            Request<?> request = newRequest(method);
            request.setShouldCache(shouldCache);
            request.setTag(getTag());
            mQueue.add(request);
            Log.d(TAG, request.toString());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(-2, HttpErrorUtil.getErrorMsg(-2), null);
            }
        }
    }

    /**
     * get/post 发出的请求，url 和 params 已备好；BaseJsonTransaction2 和 BaseStringTransaction 各自做出
     * （CommonJsonTransaction 有自己的 get/post）
     */
    Request<?> newRequest(int method) {
        // A subclass that reaches process without overriding this ends in the -2 failure.
        throw new UnsupportedOperationException();
    }

    public void get() {
        process(Request.Method.GET);
    }

    public void post() {
        process(Request.Method.POST);
    }

    /**
     * code 0（无错误）或 200 为成功，其余为失败；没有解析结果也算成功
     */
    void notifyResult(ResponseEntity entity) {
        if (callback == null) {
            return;
        }
        if (entity == null) {
            callback.onSuccess(0, "", null);
            return;
        }
        int code = entity.getCode();
        if (code == 0 || code == 200) {
            callback.onSuccess(code, entity.getMsg(), entity.getData());
        } else {
            callback.onFailure(code, entity.getMsg(), entity.getData());
        }
    }

    public abstract void prepareRequestOther();

    public abstract String getDevelopUrl();

    public abstract String getBasicUrl();

    public abstract String getTag();
}
