package com.evrovan.singlegame.sdk.listener;

/**
 * Adds transparent, which passes a channel number and data string through, alongside the inherited
 * payment results.
 */
public interface PayPoxyCallbackListener extends PayCallbackListener {
	
	public final static int ALIPAY_CHANNEL = 1;
	public final static int UNION_CHANNEL = 2;
	
	public void transparent(int channel, String data);
	
}
