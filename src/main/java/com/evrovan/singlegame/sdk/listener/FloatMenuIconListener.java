package com.evrovan.singlegame.sdk.listener;

/**
 * 下拉菜单快捷键开关
 */
public interface FloatMenuIconListener {

	/**
	 * 点击了ICON
	 * @param x 点击ICON时的X轴坐标
	 * @param y 点击ICON时的Y轴坐标
	 */
	public void onClick(float x, float y);
	
	
	/**
	 * 移动了ICON
	 */
	public void onMove();
	
}
