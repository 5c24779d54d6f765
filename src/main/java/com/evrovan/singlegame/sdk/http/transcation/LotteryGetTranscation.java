/*
 * Requests the current lottery for this game and device and turns the JSON reply into a
 * ResponseEntity. prepareRequestOther adds the gid, deviceId and source parameters with caching
 * off. getDevelopUrl and getBasicUrl give the development and live endpoints of one path.
 * parseData maps the reply body to a code, a message and a LotteryBean. The Context is kept only
 * to read the device and source ids when the request is built.
 */
package com.evrovan.singlegame.sdk.http.transcation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.bean.LotteryBean;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.net.BaseJsonTransaction2;
import com.evrovan.wan.common.net.HttpCallback;
import com.evrovan.wan.common.net.HttpErrorUtil;
import com.evrovan.wan.common.net.ResponseEntity;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryGetTranscation extends BaseJsonTransaction2 {

	private Context mContext;

	public LotteryGetTranscation(Context context, HttpCallback httpCallback) {
		super(httpCallback);
		mContext = context;
	}

	@Override
	public void prepareRequestOther() {
		// Caching is turned off for this request, so a stored reply is not reused.
		setShouldCache(false);
		// gid is read from the SogouGamePlatform singleton's game config at the moment the request
		// is prepared, not when the transaction is constructed.
		setParam("gid", String.valueOf(SogouGamePlatform.getInstance().getGameConfig().gid));
		setParam("deviceId", String.valueOf(GameUtil.getDeviceId(mContext)));
		setParam("source", String.valueOf(GameUtil.getSourceId(mContext)));
	}

	/**
	 * Code and message default to 0 and an empty string when the error object or its fields are
	 * null; for example, {"result":{...}} gives code 0 and msg "". They are stored only after
	 * parsing finishes. Any JSONException instead returns code -3 with HttpErrorUtil's message for
	 * it, and drops whatever error was already read.
	 */
	@Override
	public ResponseEntity parseData(JSONObject content) {
		ResponseEntity responseEntity = new ResponseEntity();
		JSONObject jsonObj = content;
		int code = 0;
		String msg = "";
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
			if(!jsonObj.isNull("result")){
				// result must be an object holding a lottery field, and getString hands that value
				// to Gson as JSON text. A missing lottery key throws JSONException and ends in the
				// -3 path.
				String str = jsonObj.getJSONObject("result").getString("lottery");
				Type type = new TypeToken<LotteryBean>(){}.getType();
				Gson gson = new Gson();
				LotteryBean lotteryBean = gson.fromJson(str, type);
				responseEntity.setData(lotteryBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			responseEntity.setCode(-3);
			responseEntity.setMsg(HttpErrorUtil.getErrorMsg(-3));
			return responseEntity;
		}
		responseEntity.setCode(code);
		responseEntity.setMsg(msg);
		return responseEntity;
	}

	@Override
	public String getDevelopUrl() {
		return "http://dev-server.example/api/dj/v1/lottery/get";
	}

	@Override
	public String getBasicUrl() {
		return "http://live-server.example/api/dj/v1/lottery/get";
	}

	@Override
	public String getTag() {
		return this.getClass().getSimpleName();
	}

}
