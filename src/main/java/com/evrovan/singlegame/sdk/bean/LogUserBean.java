package com.evrovan.singlegame.sdk.bean;

import java.util.List;

/**
 * 用户数据
 * 
 */
public class LogUserBean {

	/**
	 * 待上报数据
	 * */
	public List<LogActivityBean> detail;
}
