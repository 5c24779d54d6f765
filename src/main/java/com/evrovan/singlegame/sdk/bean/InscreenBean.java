/*
 * Pairs an image with the GameBean of the game it promotes.
 */
package com.evrovan.singlegame.sdk.bean;

/**
 * 插屏广告
 * 
 */
public class InscreenBean {
	public String image;
	public GameBean gameInfo;

}
