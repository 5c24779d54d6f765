/*
 * Makes a lottery request carrying the id given to the constructor, along with gid, deviceId and
 * source, with caching off. parseData reads the error code and message, and may store a top-level
 * time as data. When result is present, it gathers the product, item, history id and game into one
 * map keyed by name. Callers must look each entry up by its key and cast it.
 */
package com.evrovan.singlegame.sdk.http.transcation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.LotteryItemBean;
import com.evrovan.singlegame.sdk.bean.LotteryProductBean;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.net.BaseJsonTransaction2;
import com.evrovan.wan.common.net.HttpCallback;
import com.evrovan.wan.common.net.HttpErrorUtil;
import com.evrovan.wan.common.net.ResponseEntity;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryLuckyTranscation extends BaseJsonTransaction2 {

	private Context mContext;
	/**
	 * Set once in the constructor and sent as the id request parameter through String.valueOf.
	 */
	private int id;
	public LotteryLuckyTranscation(Context context, HttpCallback httpCallback, int id) {
		super(httpCallback);
		this.mContext = context;
		this.id = id;
	}

	@Override
	public void prepareRequestOther() {
		setShouldCache(false);
		setParam("gid", String.valueOf(SogouGamePlatform.getInstance().getGameConfig().gid));
		setParam("deviceId", GameUtil.getDeviceId(mContext));
		setParam("source", String.valueOf(GameUtil.getSourceId(mContext)));
		setParam("id", String.valueOf(id));
	}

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
			// The time value remains the entity's data only when result is null or absent. If
			// result is present, setData is called again with the map and the time is replaced. A
			// time that is not a number throws JSONException and ends in code -3.
			if(jsonObj.has("time")){
				responseEntity.setData(jsonObj.getLong("time"));
			}
			
			Gson gson = new Gson();
			if(!jsonObj.isNull("result")){
				// The map may hold lotteryProduct, lotteryItem, lotteryHistoryId and GameBean,
				// each only when its source field exists. A result without any of them gives an
				// empty map.
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				if(jsonObj.getJSONObject("result").has("product")){
					String str = jsonObj.getJSONObject("result").getString("product");
					Type type = new TypeToken<LotteryProductBean>(){}.getType();
					LotteryProductBean lotteryProduct = gson.fromJson(str, type);
					dataMap.put("lotteryProduct", lotteryProduct);
				}
				
				if(jsonObj.getJSONObject("result").has("item")){
					String str = jsonObj.getJSONObject("result").getString("item");
					Type type = new TypeToken<LotteryItemBean>(){}.getType();
					LotteryItemBean lotteryItem = gson.fromJson(str, type);
					dataMap.put("lotteryItem", lotteryItem);
				}
				
				if(jsonObj.getJSONObject("result").has("history")){
					// history must be an object with a historyId; only that id string is kept, not
					// the rest of the history.
					String str = jsonObj.getJSONObject("result").getJSONObject("history").getString("historyId");
					dataMap.put("lotteryHistoryId", str);
				}
				
				// game is read from the top level of the reply, beside result, but it is added
				// only inside this branch, so it is ignored when result is null.
				if(jsonObj.has("game")){
					Type type = new TypeToken<GameBean>(){}.getType();
					GameBean gameBean = gson.fromJson(jsonObj.getString("game"), type);
					dataMap.put("GameBean", gameBean);
				}
				responseEntity.setData(dataMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			responseEntity.setCode(-3);
			responseEntity.setMsg(HttpErrorUtil.getErrorMsg(-3));
			return responseEntity;
		}
		// On success the server's code and message overwrite nothing else, so data set above stays
		// as it is.
		responseEntity.setCode(code);
		responseEntity.setMsg(msg);
		return responseEntity;
	}

	@Override
	public String getDevelopUrl() {
		return "http://dev-server.example/api/dj/lottery/lucky";
	}

	@Override
	public String getBasicUrl() {
		return "http://live-server.example/api/dj/lottery/lucky";
	}

	@Override
	public String getTag() {
		return this.getClass().getSimpleName();
	}

}
