/*
 * Deletes single files, treating a null path or an absent file as a plain false result.
 */
package com.evrovan.singlegame.sdk.util;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes the file at path. Returns false when there is no such file or it cannot be deleted.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}
}
