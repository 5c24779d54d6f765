/*
 * Maps client error codes to user-facing messages; BaseTranscation produces -1 and -2, and any
 * unlisted code gets a generic message.
 */
package com.evrovan.wan.common.net;

/**
 * 客户端错误码对应的提示信息
 */
public class HttpErrorUtil {

    public static String getErrorMsg(int code) {
        switch (code) {
        case -1:
            return "网络连接失败，请检查网络";
        case -2:
            return "请求发送失败";
        case -3:
            return "数据解析失败";
        default:
            return "未知错误";
        }
    }
}
