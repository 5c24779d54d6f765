/*
 * Holds the schema text for the download table: its name, the column names used by queries, and
 * the statements that create and drop it.
 */
package com.evrovan.singlegame.sdk.db;

public final class SQL {
	/**
	 * These names must match the literal column names in the CREATE statement below, which is not
	 * built from them.
	 */
	public static interface DownLoadApkColumns {
		String APPID = "appId";
		String NAME = "name";
		String PACKAGENAME = "packageName";
		String SIZE = "size";
		String DOWNLOADURL = "downloadUrl";
		String ICON = "icon";
		String CATEGORY = "category";
		String ENDPOSTION = "endPostion";
        String STATUS = "status";
        String DOWNLOAD_CONFIG = "downloadConfig";
        String PROGRESS = "progress";
        String ETAG = "etag";
    }

	public static final String TABLE_DOWNLOAD_APK = "sdk_download_apk";
	/**
	 * appId is the primary key, which the REPLACE inserts in ApkDao rely on. The column order here
	 * fixes the positional order of inserted values.
	 */
	public static final String SQL_CREATE_TABLE_DOWNLOAD_APK = "CREATE TABLE IF NOT EXISTS `sdk_download_apk` (\n" +
            "  `appId` text primary key not null,\n" +
            "  `name` text,\n" +
            "  `packageName` text,\n" +
            "  `size` long,\n" +
            "  `downloadUrl` text,\n" +
            "  `icon` text,\n" +
            "  `category` text,\n" +
            "  `progress` float, \n" +
            "  `endPostion` long, \n" +
            "  `status` integer, \n"+
            "  `downloadConfig` integer, \n" +
            "  `etag` text \n" +
            ")";


	public static final String TERMINATOR = ";";
	public static final StringBuffer DROP_GAME_TABLE_SQL = new StringBuffer();

	static {
        // The static block builds the drop statement once when the class loads, and callers
        // convert it with toString() before executing it.
        DROP_GAME_TABLE_SQL.append("DROP TABLE IF EXISTS ").append(TABLE_DOWNLOAD_APK)
                .append(TERMINATOR);
	}






}
