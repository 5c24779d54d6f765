/*
 * Transaction whose reply is parsed into a JSONObject by JSONObjectRequest and handed to the
 * subclass's parseData; the resulting entity goes through notifyResult to the callback.
 */
package com.evrovan.wan.common.net;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;


import org.json.JSONObject;

/**
 * 返回内容为 JSON 的请求；POST 时参数以表单提交
 */
public abstract class BaseJsonTransaction2 extends BaseTranscation {

    public BaseJsonTransaction2(HttpCallback callback) {
        super(callback);
    }

    public abstract ResponseEntity parseData(JSONObject content);

    @Override
    Request<?> newRequest(int method) {
        JSONObjectRequest request = new JSONObjectRequest(method, url, params,
                responseListener, errorListener);
        // Carries the transaction's forceCache flag, so a reply can be stored even when its
        // headers forbid caching.
        request.setForceCache(forceCache);
        return request;
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.d(TAG, response.toString());
            notifyResult(parseData(response));
        }
    };
}
