/*
 * Fetches one lottery event by id through HttpManager.getLotteryDetail, sending the game id,
 * device id and id. parseData turns the "result" object into a map. "lotteryEvent" holds a
 * LotteryEventBean, "lotteryProductList" holds a List of LotteryProductBean, and "ServerTime"
 * holds the top-level "time" as a long. Each key is present only when its source field exists, so
 * callers must check for it.
 */
package com.evrovan.singlegame.sdk.http.transcation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.bean.LotteryEventBean;
import com.evrovan.singlegame.sdk.bean.LotteryProductBean;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.net.BaseJsonTransaction2;
import com.evrovan.wan.common.net.HttpCallback;
import com.evrovan.wan.common.net.HttpErrorUtil;
import com.evrovan.wan.common.net.ResponseEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryDetailTranscation extends BaseJsonTransaction2 {

    private Context mContext;

    /**
     * Always overwritten by the constructor. It is sent as decimal text, for example 12 becomes
     * "12".
     */
    private int id = 0;
    public LotteryDetailTranscation(Context context, HttpCallback callback,int id) {
        super(callback);
        this.mContext = context;
        this.id = id;
    }

    @Override
    public void prepareRequestOther() {
        setShouldCache(false);
        setParam("gid", String.valueOf(SogouGamePlatform.getInstance()
                .getGameConfig().gid));
        // Unlike the other requests, deviceId is passed unwrapped, so a null device id goes to
        // setParam as null.
        setParam("deviceId", GameUtil.getDeviceId(mContext));
        setParam("id",String.valueOf(id));
    }

    @Override
    public ResponseEntity parseData(JSONObject content) {
        ResponseEntity entity = new ResponseEntity();
        int code = 0;
        String msg = "";
        JSONObject jsonObj = content;
        try {
            if (!jsonObj.isNull("error")) {
                JSONObject jerror = jsonObj.getJSONObject("error");
                if (!jerror.isNull("code")) {
                    code = jerror.getInt("code");
                }
                if (!jerror.isNull("message")) {
                    msg = jerror.getString("message");
                }
            }
            // "result" must be a JSON object. Any other type makes getJSONObject throw, and the
            // response becomes code -3 with no data. The event and product list are each re-read
            // from their JSON text by Gson.
            if (!jsonObj.isNull("result")) {
                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                if(!jsonObj.getJSONObject("result").isNull("event")){
                    String str = jsonObj.getJSONObject("result").getString("event");
                    Gson gson = new Gson();
                    Type type = new TypeToken<LotteryEventBean>(){}.getType();
                    LotteryEventBean lotteryEvent = gson.fromJson(str, type);
                    dataMap.put("lotteryEvent", lotteryEvent);
                }
                if(!jsonObj.getJSONObject("result").isNull("productList")){
                    String str = jsonObj.getJSONObject("result").getString("productList");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                    // LotteryProductBean elements rather than plain maps.
                    Type listType = new TypeToken<List<LotteryProductBean>>(){}.getType();
                    List<LotteryProductBean> list = gson.fromJson(str, listType);
                    dataMap.put("lotteryProductList", list);
                }
                // time is read from the top level but is only considered inside the result branch.
                // has() is true for an explicit null, in which case getLong throws and the
                // response becomes code -3.
                if(jsonObj.has("time")){
                    dataMap.put("ServerTime", jsonObj.getLong("time"));
                }
                entity.setData(dataMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            entity.setCode(-3);
            entity.setMsg(HttpErrorUtil.getErrorMsg(-3));
            return entity;
        }
        entity.setCode(code);
        entity.setMsg(msg);
        return entity;
    }

    @Override
    public String getDevelopUrl() {
        return "http://dev.gamesdk.example/api/dj/lottery/detail";
    }

    @Override
    public String getBasicUrl() {
        return "http://gamesdk.example/api/dj/lottery/detail";
    }

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }
}
