/*
 * Per-game SDK settings: app key, game id, sub-game name, development-mode flag and sid. Unset
 * values default to null, false or zero, except sid, which starts at 1. toString prints all five
 * fields.
 */
package com.evrovan.singlegame.sdk.bean;

public class SogouGameConfig {

	public String appKey = null;// appkey
	public int gid = 0;// 游戏id
	public String gameName = null;// 子游戏的名称
	public boolean devMode = false;// 是否使用开发模式
	public int sid = 1;

	public int getGid() {
		return gid;
	}

	@Override
	public String toString() {
		return "SogouGameConfig{" +
				"appKey='" + appKey + '\'' +
				", gid=" + gid +
				", gameName='" + gameName + '\'' +
				", devMode=" + devMode +
				", sid=" + sid +
				'}';
	}
}
