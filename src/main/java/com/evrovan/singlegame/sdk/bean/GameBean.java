/*
 * Describes one game, either parsed from JSON (the "package" key fills packageName) or rebuilt
 * from a local table row. The Cursor constructor fills only seven columns through CursorUtils, so
 * every other field stays null and type stays 0, which matches none of the three type constants.
 */
package com.evrovan.singlegame.sdk.bean;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.evrovan.singlegame.sdk.util.CursorUtils;

public class GameBean {
	public static final int GAME_TYPE_WEB = 1;
	public static final int GAME_TYPE_SINGLE = 2;
	public static final int GAME_TYPE_H5 = 3;

	public String appId; // 游戏id
	public String name;// 游戏名称
	@SerializedName("package")
	public String packageName;// 包名
	public String icon;// icon的地址
	public String size;// 游戏大小
	public String version;// 版本号
	public String versionCode;// 版本code
	public String downloadUrl;// 下载地址
	public String downloadTimes;
	public String updateTime;// 更新时间
	public String desc;
	public String image;
	public String category;
	public String developer;
	public String gid;
	public String stars;
	public String wapDownloadUrl;// wap版的下载地址
	public int type;// 1:是web游戏；2:是本地单机游戏；3:是H5游戏
	public String cateId;
	public String url;
	public String recommend;

	public GameBean() {
	}

	public GameBean(Cursor cursor) {
		CursorUtils utils = new CursorUtils(cursor);
		appId = utils.getString("appId");
		name = utils.getString("name");
		packageName = utils.getString("packageName");
		size = utils.getString("size");
		downloadUrl = utils.getString("downloadUrl");
		icon = utils.getString("icon");
		category = utils.getString("category");
	}

	/**
	 * Returns the seven stored fields, then progress, endPosition, status, downloadConfig and
	 * etag; endPosition comes before status, unlike the parameter order. Concatenation turns each
	 * value into text: progress 0.5f gives "0.5", and a null etag gives the string "null".
	 */
	public String[] toArrayForInsert(float progress, int status, long
			endPosition, int downloadConfig, String etag) {
		return new String[]{
				appId,
				name,
				packageName,
				size,
				downloadUrl,
				icon,
				category,
				progress + "",
				endPosition + "",
				status + "",
				downloadConfig + "",
				etag + ""};
	}

}
