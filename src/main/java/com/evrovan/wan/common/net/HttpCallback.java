/*
 * Receives a transaction's outcome, with the server's code or a negative client code.
 */
package com.evrovan.wan.common.net;

/**
 * 网络请求结果回调
 */
public interface HttpCallback {

    void onSuccess(int code, String msg, Object data);

    void onFailure(int code, String msg, Object data);
}
