/*
 * Fetches the lottery history for the current game and device and returns it as a list of
 * LotteryHistoryBean inside a ResponseEntity. Only gid and deviceId are sent, and caching is off.
 * parseData reads the optional error object for a code and message, then hands the whole result
 * value to Gson as a JSON array.
 */
package com.evrovan.singlegame.sdk.http.transcation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.bean.LotteryHistoryBean;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.net.BaseJsonTransaction2;
import com.evrovan.wan.common.net.HttpCallback;
import com.evrovan.wan.common.net.HttpErrorUtil;
import com.evrovan.wan.common.net.ResponseEntity;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryHistoryTranscation extends BaseJsonTransaction2 {

	private Context mContext;

	public LotteryHistoryTranscation(Context context, HttpCallback httpCallback) {
		super(httpCallback);
		mContext = context;
	}

	@Override
	public void prepareRequestOther() {
		setShouldCache(false);
		setParam("gid", String.valueOf(SogouGamePlatform.getInstance().getGameConfig().gid));
		setParam("deviceId", String.valueOf(GameUtil.getDeviceId(mContext)));
	}

	/**
	 * For example, {"error":{"code":1,"message":"m"},"result":[]} yields code 1, msg "m" and an
	 * empty list. A null or absent result leaves data unset. A JSONException anywhere returns code
	 * -3 with its HttpErrorUtil message instead.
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
				// getString turns the result array into JSON text, and the
				// List<LotteryHistoryBean> TypeToken lets Gson build typed elements. The anonymous
				// subclass keeps the generic element type that List.class alone would lose.
				String str = jsonObj.getString("result");
				Gson gson = new Gson();
				Type type = new TypeToken<List<LotteryHistoryBean>>(){}.getType();
				List<LotteryHistoryBean> lotteryHistoryBeans = gson.fromJson(str, type);
				responseEntity.setData(lotteryHistoryBeans);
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
		return "http://dev-server.example/api/dj/lottery/history";
	}

	@Override
	public String getBasicUrl() {
		return "http://live-server.example/api/dj/lottery/history";
	}

	@Override
	public String getTag() {
		return this.getClass().getSimpleName();
	}

}
