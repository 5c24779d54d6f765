/*
 * Wraps the menu configuration, which holds the payment channel to hide.
 */
package com.evrovan.singlegame.sdk.bean;

public class ConfigBean {

	public HideChannelBean menus;

}
