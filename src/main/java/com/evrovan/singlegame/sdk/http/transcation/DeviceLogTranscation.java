/*
 * Registers the device with the registerBySource endpoint, sending the game id, device id, old
 * serial number and source channel, plus a JSON "detail" string describing the screen, model and
 * Android version. BaseJsonTransaction2 hands parseData the response as a JSONObject. That method
 * turns it into a ResponseEntity holding the error code, the message and, when present, the raw
 * "result" string in a map.
 */
package com.evrovan.singlegame.sdk.http.transcation;

import android.content.Context;

import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.util.DeviceInfoUtil;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.net.BaseJsonTransaction2;
import com.evrovan.wan.common.net.HttpCallback;
import com.evrovan.wan.common.net.HttpErrorUtil;
import com.evrovan.wan.common.net.ResponseEntity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLogTranscation extends BaseJsonTransaction2 {

    private Context mContext;

    public DeviceLogTranscation(Context context, HttpCallback callback) {
        super(callback);
        this.mContext = context;
    }


    @Override
    public void prepareRequestOther() {
        setShouldCache(false);
        // Each id goes through String.valueOf, so a null value is sent as the four-letter text
        // "null" rather than being left out.
        setParam("gid", String.valueOf(SogouGamePlatform.getInstance()
                .getGameConfig().gid));
        setParam("deviceId", String.valueOf(GameUtil.getDeviceId(mContext)));
        setParam("udid",String.valueOf(GameUtil.getOldSerialNumber(mContext)));
        setParam("source", String.valueOf(GameUtil.getSourceId(mContext)));

        // If a put fails, the entries added before it remain and the partial object is still sent.
        // String.valueOf(detail) yields its JSON text, such as
        // {"metrics":...,"device_model":...,"android_version":...}.
        JSONObject detail = new JSONObject();
        try {
            detail.put("metrics", DeviceInfoUtil.getDeviceDisplayMetrics(mContext));
            detail.put("device_model", DeviceInfoUtil.getProductType());
            detail.put("android_version",DeviceInfoUtil.getSystemVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setParam("detail", String.valueOf(detail));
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

    /**
     * Both URLs point at the same path on different hosts. The base class decides which of the two
     * is used.
     */
    @Override
    public String getDevelopUrl() {
        return "http://dev.gamesdk.example/api/dj/device/registerBySource";
    }

    @Override
    public String getBasicUrl() {
        return "http://gamesdk.example/api/dj/device/registerBySource";
    }

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }
}
