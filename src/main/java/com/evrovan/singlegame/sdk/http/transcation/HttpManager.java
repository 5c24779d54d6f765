/*
 * Static entry points for the lottery requests. Each builds one transaction with the caller's
 * context and callback and starts it at once, returning nothing, so results only arrive through
 * the callback. The id and detail lookups use get(), while history, the draw and saving contact
 * details use post().
 */
package com.evrovan.singlegame.sdk.http.transcation;

import android.content.Context;

import com.evrovan.wan.common.net.HttpCallback;

public class HttpManager {

    public static void getLotteryId(Context context,HttpCallback callback){
        LotteryGetTranscation transcation = new LotteryGetTranscation(context,callback);
        transcation.get();
    }


    public static void getLotteryDetail(Context context,HttpCallback callback,int id){
        LotteryDetailTranscation transcation = new LotteryDetailTranscation(context,callback,id);
        transcation.get();
    }

    public static void getLotteryHistory(Context context,HttpCallback callback){
        LotteryHistoryTranscation transcation = new LotteryHistoryTranscation(context,callback);
        transcation.post();
    }

    /**
     * The same id is passed to the draw request that getLotteryDetail takes, and the callback
     * receives the draw result.
     */
    public static void runLottery(Context context,HttpCallback callback,int id){
        LotteryLuckyTranscation transcation = new LotteryLuckyTranscation(context,callback,id);
        transcation.post();
    }

    public static void saveLotteryContact(Context context,HttpCallback callback,String history_id,String phone){
        LotteryContactTranscation transcation = new LotteryContactTranscation(context,callback,history_id,phone);
        transcation.post();
    }

}
