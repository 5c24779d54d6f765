/*
 * Posts a phone number against a lottery history record, called through
 * HttpManager.saveLotteryContact. Along with the number it sends the game id, device id and
 * history_id. The response is reduced to an error code, a message and, when present, the raw
 * "result" string in a map, in the same way as the other BaseJsonTransaction2 requests here.
 */
package com.evrovan.singlegame.sdk.http.transcation;

import android.content.Context;

import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.net.BaseJsonTransaction2;
import com.evrovan.wan.common.net.HttpCallback;
import com.evrovan.wan.common.net.HttpErrorUtil;
import com.evrovan.wan.common.net.ResponseEntity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryContactTranscation extends BaseJsonTransaction2 {

    private Context mContext;
    private String history_id;
    private String phone;

    public LotteryContactTranscation(Context context, HttpCallback callback,String history_id,String phone) {
        super(callback);
        this.mContext = context;
        this.history_id = history_id;
        this.phone = phone;
    }

    @Override
    public void prepareRequestOther() {
        setShouldCache(false);
        // history_id and phone are set as given, without String.valueOf. deviceId is wrapped, so a
        // null device id becomes the text "null".
        setParam("gid", String.valueOf(SogouGamePlatform.getInstance()
                .getGameConfig().gid));
        setParam("deviceId", String.valueOf(GameUtil.getDeviceId(mContext)));
        setParam("history_id",history_id);
        setParam("phone",phone);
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
            if (!jsonObj.isNull("result")) {
                String result = jsonObj.getString("result");
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("result", result);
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
        return "http://dev.gamesdk.example/api/dj/lottery/contentInfo";
    }

    /**
     * The base URL uses https, while the development URL uses plain http.
     */
    @Override
    public String getBasicUrl() {
        return "https://gamesdk.example/api/dj/lottery/contentInfo";
    }

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }
}
