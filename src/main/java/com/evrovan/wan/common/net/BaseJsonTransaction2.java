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

    public abstract void prepareRequestOther();

    public abstract ResponseEntity parseData(JSONObject content);

    private void process(int method) {
        try {
            configDevMode();
            prepareRequestOther();
            if (Request.Method.GET == method) {
                url = getUrlWithQueryString(url);
            }
            JSONObjectRequest request = new JSONObjectRequest(method, url, params,
                    responseListener, errorListener);
            request.setShouldCache(shouldCache);
            request.setForceCache(forceCache);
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

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.d(TAG, response.toString());
            notifyResult(parseData(response));
        }
    };

    public void get() {
        process(Request.Method.GET);
    }

    public void post() {
        process(Request.Method.POST);
    }
}
