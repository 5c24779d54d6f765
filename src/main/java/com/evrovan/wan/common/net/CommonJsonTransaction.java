/*
 * Builds and queues a Volley JSON request for a path on a fixed host, then maps the reply onto an
 * HttpCallback. process sets the mode and adds the common parameters, then an apiToken that signs
 * them. For GET it appends them to the URL, and then it queues the request. The response listener
 * parses code, msg and data into a ResponseEntity and sends code 0 to onSuccess and any other code
 * to onFailure.
 */
package com.evrovan.wan.common.net;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.GameVolley;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonJsonTransaction extends BaseTranscation {
    private String mUrl;
    private HttpCallbcakWrapper commonHttpCallback;

    private int method = Request.Method.GET;

    /**
     * Caches the wrapper's HttpCallback and defaults to GET. Both constructors take the shared
     * queue from GameVolley.
     */
    public CommonJsonTransaction(String url, HttpCallbcakWrapper commonHttpCallback) {
        mUrl = url;
        this.commonHttpCallback = commonHttpCallback;
        this.callback =  commonHttpCallback.getHttpCallback();
        TAG = getClass().getName();
        mQueue = GameVolley.getRequestQueue();
    }

    public CommonJsonTransaction(String url,HttpCallbcakWrapper commonHttpCallbcakWrapper,int method){
        mUrl = url;
        this.method = method;
        this.commonHttpCallback = commonHttpCallbcakWrapper;
        this.callback = commonHttpCallbcakWrapper.getHttpCallback();
        TAG = getClass().getName();
        mQueue = GameVolley.getRequestQueue();
    }

    /**
     * Null until process has created the request.
     */
    public String getUrl(){
        return jsonObjectRequest!=null?jsonObjectRequest.getUrl():null;
    }

    private JSONObjectRequest jsonObjectRequest = null;
    public void prepareRequestOther() {
        setShouldCache(false);
    }

    /**
     * The argument, not the method field, decides both the query-string step and caching.
     */
    public Request<JSONObject> process(int method) {
        configDevMode();
        // Runs before the GET branch so that the query string carries the common parameters and
        // the token.
        prepareRequest();
        if (Request.Method.GET == method) {
            url = getUrlWithQueryString(url);
        }

        try {
            jsonObjectRequest = new JSONObjectRequest(method,url, params,
                    responseListener, errorListener);
            jsonObjectRequest.setShouldCache(shouldCache);
            // POST replies are never cached, whatever shouldCache says.
            if (Request.Method.POST == method) {
                jsonObjectRequest.setShouldCache(false);
            }
            jsonObjectRequest.setForceCache(forceCache);
            mQueue.add(jsonObjectRequest);
            Log.d(TAG, jsonObjectRequest.toString());
        }catch (Exception e){
            e.printStackTrace();
            if(callback!=null){
                callback.onFailure(-2,e.getMessage(),null);
            }
        }
        return jsonObjectRequest;
    }
    public void prepareRequest(){
        prepareRequestOther();
        setParam("gid", String.valueOf(SogouGamePlatform.getInstance().getGameConfig().gid));
        setParam("source",String.valueOf(GameUtil.getSourceId(SogouGamePlatform.getContext())));
        try {
            setParam("sdkVersion","2");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Must come last, because the token signs only the parameters present at this point.
        setTokenParam();
    }


    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            Log.d(TAG, response.toString());

            ResponseEntity responseEntity = null;
            try {
                responseEntity = parseBaseData(response);
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that parseBaseData cannot read becomes a synthetic entity with code -3.
                responseEntity = new ResponseEntity();
                responseEntity.setCode(-3);
                responseEntity.setMsg(HttpErrorUtil.getErrorMsg(-3));
            }
            if (responseEntity != null) {
                if (callback != null) {
                    int code = responseEntity.getCode();
                    // Code 0 means success, and that includes a reply with no code field. The
                    // entity is passed either way so callers can read its data.
                    if (code == 0) {
                        callback.onSuccess(responseEntity.getCode(), responseEntity.getMsg(), responseEntity);
                    } else {
                        callback.onFailure(responseEntity.getCode(), responseEntity.getMsg(), responseEntity);
                    }
                }
            }
        }
    };

    private void initParams() {
        params = new HashMap<String, String>();
    }
    public void setTokenParam() {
        setParam("apiToken", getSortParam());
    }

    /**
     * Creates the map on first use, overwrites an existing key and returns this for chaining.
     */
    public CommonJsonTransaction setParam(String key, String value) {
        if (params == null) {
            initParams();
        }
        params.put(key, value);
        return this;
    }

    protected void setParamAll(Map<String, String> map) {
        if (params == null) {
            initParams();
        }
        if (map != null) {
            params.putAll(map);
        }
    }
    /**
     * Sorts the encoded key=value pairs in a TreeSet and hands them to GameUtil.getSig. For
     * example, {source=3, gid=7} yields [gid=7, source=3]. An entry whose value fails to encode,
     * such as null, is left out.
     */
    private String getSortParam() {
        SortedSet<String> paraList = new TreeSet<String>();
        Set<Map.Entry<String, String>> entrSet = params.entrySet();
        for (Iterator<Map.Entry<String, String>> iterator = entrSet.iterator(); iterator
                .hasNext();) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                paraList.add(key + "=" + URLEncoder.encode(value, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return GameUtil.getSig(paraList);
    }

    protected void removeParam(String key) {
        params.remove(key);
    }

    /**
     * A missing or null code or msg defaults to 0 or the empty string. data is kept only when it
     * is a JSON object, so an array leaves resultJson unset. A non-numeric code throws. For
     * example, {"code":5,"msg":"bad"} gives code 5 and no data.
     */
    public ResponseEntity parseBaseData(JSONObject content) throws JSONException {
        ResponseEntity result = new ResponseEntity();
        JSONObject jsonObj = content;
        int code = 0;
        String msg = "";
        if (!jsonObj.isNull("code")) {
            code = jsonObj.getInt("code");
        }
        if (!jsonObj.isNull("msg")) {
            msg = jsonObj.getString("msg");
        }
        if (!jsonObj.isNull("data")) {
            result.setResultJson(jsonObj.optJSONObject("data"));
        }
        result.setCode(code);
        result.setMsg(msg);

        return result;
    }

    /**
     * get and post ignore the method field; only excute uses it.
     */
    public void get(){
        process(Request.Method.GET);
    }
    public void post(){
        process(Request.Method.POST);
    }

    public void excute() {
        process(method);
    }

    @Override
    public String getDevelopUrl() {
        return "http://dev.games.example" + mUrl;
    }

    @Override
    public String getBasicUrl() {
        return "https://games.example" + mUrl;
    }

    @Override
    public String getTag() {
        // Returns the string form of the runtime class's generic superclass.
        return getClass().getGenericSuperclass().toString();
    }
}
