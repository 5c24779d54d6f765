/*
 * A lazily created single preference store; the first getInstance call's context is kept and later
 * contexts are ignored.
 */
package com.evrovan.singlegame.sdk.util;

import android.content.Context;

public final class LocalVariable extends BaseLocalVariable {
	private static LocalVariable mInstance;

	private LocalVariable(Context context) {
		super(context);
	}

	public static LocalVariable getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LocalVariable(context);

		}
		return mInstance;
	}


}
