/*
 * Holds the online and dev base addresses for two services, plus the JSON key names for a paged
 * response.
 */
package com.evrovan.singlegame.sdk.Constant;

public class URLs {

    public static final String BASE_URL_ONLINE = "https://api.example";

    /**
     * Unlike the other bases, this one already includes a path, so anything appended is placed
     * under that path.
     */
    public static final String BASE_URL_DEV = "http://mock.example/mockjs/25";

    public static final String CMS_BASE_URL_ONLINE = "http://cms.example";

    public static final String CMS_BASE_URL_DEV = "http://dev.cms.example";

    /**
     * KEY_CODE matches Constants.Keys.CODE, while KEY_MSG is "msg", not "message".
     */
    public static final String KEY_CODE = "code";

    public static final String KEY_MSG = "msg";

    public static final String KEY_PAGENO = "pageNo";

    public static final String KEY_PAGESIZE = "pageSize";

    public static final String KEY_TOTALCOUNT = "totalCount";

    public static final String KEY_TOTALPAGE = "totalPage";

    public static final String KEY_DATA = "data";
}
