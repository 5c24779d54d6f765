/*
 * Plain holder for one parsed reply. notifyResult reads code to choose success or failure and
 * passes msg and data to the callback; resultJson is not read by notifyResult.
 */
package com.evrovan.wan.common.net;

import org.json.JSONObject;

/**
 * 接口返回的解析结果
 */
public class ResponseEntity {

    private int code;
    private String msg;
    private Object data;
    private JSONObject resultJson;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public JSONObject getResultJson() {
        return resultJson;
    }

    public void setResultJson(JSONObject resultJson) {
        this.resultJson = resultJson;
    }
}
