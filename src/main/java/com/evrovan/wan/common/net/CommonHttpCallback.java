/*
 * Adapts the untyped HttpCallback to a typed one: the data object of a successful ResponseEntity
 * is turned into T with Gson, and failures pass straight through. Subclasses must extend it with a
 * concrete type argument, because T is read from their generic superclass.
 */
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
        // A null entity stops here, and neither callback is called.
        if (responseEntity == null) return;
        T t;
        try {
            JSONObject responseData = responseEntity.getResultJson();
            // 通过子类的泛型父类获取T的实际类型
            Type cls = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            Gson gson = new Gson();
            // 没有data时结果为null，仍算成功
            t = responseData == null ? null : gson.fromJson(responseData.toString(),cls);
        }catch (Exception e){
            // Reflection and Gson errors are reported as code -3, including a subclass that has no
            // concrete type argument.
            onFailure(-3, HttpErrorUtil.getErrorMsg(-3));
            return;
        }
        // This runs outside the try, so an exception thrown by the subclass's onSuccess propagates
        // instead of becoming a failure.
        onSuccess(code,msg,t);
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
