/*
 * Transaction whose reply body is decoded to a String and passed to the subclass's parseData;
 * notifyResult then turns the entity into a callback. The request posts the transaction's params
 * as its form body, and a Volley error reaches the shared errorListener as code -1.
 */
package com.evrovan.wan.common.net;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 返回内容按字符串解析的请求；POST 时参数以表单提交
 */
public abstract class BaseStringTransaction extends BaseTranscation {

    public BaseStringTransaction(HttpCallback callback) {
        super(callback);
    }

    public abstract ResponseEntity parseData(String content);

    @Override
    Request<?> newRequest(int method) {
        return new StringRequest(method, url, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String parsed = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset name falls back to StringRequest's own decoding.
                    return super.parseNetworkResponse(response);
                }
            }
        };
    }

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d(TAG, response);
            notifyResult(parseData(response));
        }
    };
}
