/*
 * Binds patch to the native library sogou_patch, loaded when the class initializes.
 */
package com.evrovan.singlegame.sdk.util;

public class PatchUtils {
    static {
        System.loadLibrary("sogou_patch");
    }

	public static native int patch(String oldApkPath, String newApkPath, String patchPath);
}
