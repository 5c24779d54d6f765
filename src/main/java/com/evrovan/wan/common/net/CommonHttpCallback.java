package com.evrovan.wan.common.net;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public abstract class CommonHttpCallback<T> extends HttpCallbcakWrapper {

    private HttpCallback callback = new HttpCallback() {

        @Override
        public void onSuccess(int code, String msg, Object data) {
            CommonHttpCallback.this.callSuccess(code, msg, data);
        }

        @Override
        public void onFailure(int code, String msg, Object data) {
            CommonHttpCallback.this.callFailure(code, msg);
        }
    };

    private void callSuccess(int code, String msg, Object data) {
        ResponseEntity responseEntity = (ResponseEntity) data;
        if (responseEntity == null) return;
        try {
            JSONObject responseData = responseEntity.getResultJson();
            // 通过子类的泛型父类获取T的实际类型
            Type cls = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            Gson gson = new Gson();
            T t = gson.fromJson(responseData.toString(),cls);
            onSuccess(code,msg,t);
        }catch (Exception e){
            onSuccess(code,msg,null);
        }
    }

    private void callFailure(int code, String msg) {
        onFailure(code, msg);
    }

    public abstract void onSuccess(int code, String msg, T t);
    public abstract void onFailure(int code, String msg);

    @Override
    public HttpCallback getHttpCallback() {
        return callback;
    }
}
