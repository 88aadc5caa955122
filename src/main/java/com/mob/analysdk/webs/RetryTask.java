/*
 * Handles the dispatched result of one event upload. callNormal deletes the batch's stored events
 * by id, callCircle waits and sends the same payload again with itself as the dispatch target, and
 * onceReturn does nothing. Each instance counts its own retries from startTime.
 */
package com.mob.analysdk.webs;

import android.content.Context;

import com.mob.analysdk.api.ApiClient;
import com.mob.analysdk.api.ResultCallback;
import com.mob.analysdk.storage.EventBatch;
import com.mob.analysdk.storage.EventDao;

/**
 * @desc 重连序列
 */
public class RetryTask implements ServiceResultSerlet{  // 1. 删除缓存表节点  2. 开启事件重发
   /**
    * Dispatch callback for one upload of the batch's events: delete them on success, retry on
    * retryable codes.
    */
   private Context context = null;
   private  EventBatch batch = null;
   private  ApiClient apiClient = null;
   private  ResultCallback callback = null;
   private  String payload = null;
   private  boolean isGzip = false;
   /**
    * Milliseconds, compared against currentTimeMillis; static, so every instance shares it.
    */
   private static int retryInterval =  10000;
   private long startTime = 0;
   private int retryCount = 1;

    public RetryTask(long startTime, String payload, boolean isGzip, Context context, EventBatch batch, ApiClient apiClient, ResultCallback callback){
        this.context = context;
        this.batch = batch;
        this.apiClient = apiClient;
        this.callback = callback;
        this.payload = payload;
        this.isGzip = isGzip;
        this.startTime = startTime;
    }

    @Override
    public void callNormal() {
        EventDao.deleteEvents(context, batch.ids);
    }

    @Override
    public void callCircle() {
        retry();
    }

    @Override
    public void onceReturn() {

    }

    private void retry() {
        // Spins on the clock until retryInterval*retryCount ms have passed since startTime. With
        // retryCount starting at 1, the first resend comes at 10000 ms and the second at 20000 ms;
        // once the count reaches 3, later retryable codes send nothing.
        while (true){
            long currentT = System.currentTimeMillis();
            if (retryCount >= 3){
                break;
            }else if(currentT - startTime >= retryInterval*retryCount){
                retryCount ++;
                // Passes itself for dispatch, so a further retryable code returns here.
                apiClient.uploadLog(payload, isGzip, callback, this);
                break;
            }
        }
    }
}
