/*
 * Sends one caller-supplied "detail" string to the server named by Constants.PV_STATISTICS_SERVER,
 * with caching off, and reads back only an error code and message. The overridden hooks give
 * BaseStringTransaction the same URL for both environments, the single request parameter and the
 * response parsing, so the outcome reaches the caller's HttpCallback.
 */
package com.evrovan.singlegame.sdk.http;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.wan.common.net.BaseStringTransaction;
import com.evrovan.wan.common.net.HttpCallback;
import com.evrovan.wan.common.net.ResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PvStatisticsTranscation extends BaseStringTransaction{

	private static final String TAG = "PvStatisticsTranscation";
	private String detail;

	public PvStatisticsTranscation(HttpCallback callback,String detail) {
		super(callback);
		this.detail = detail;
	}

	@Override
	public String getDevelopUrl() {
		return Constants.PV_STATISTICS_SERVER;
	}

	@Override
	public String getBasicUrl() {
		return Constants.PV_STATISTICS_SERVER;
	}

	@Override
	public void prepareRequestOther() {
		setShouldCache(false);
		setParam("detail", detail);
		
	}

	@Override
	public ResponseEntity parseData(String content) {
		ResponseEntity entity = new ResponseEntity();
		int code = 0;
		String msg = "";
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(content);
			if (!jsonObj.isNull("error")) {
				JSONObject jerror = jsonObj.getJSONObject("error");
				if (!jerror.isNull("code")) {
					code = jerror.getInt("code");
				}
				if (!jerror.isNull("message")) {
					msg = jerror.getString("message");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		entity.setCode(code);
		entity.setMsg(msg);
		return entity;
	}

	@Override
	public String getTag() {
		return TAG;
	}

}
