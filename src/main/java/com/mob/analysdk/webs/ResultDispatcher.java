/*
 * Turns a server reply into one call on a shared ServiceResultSerlet. parseCode takes the "code"
 * value out of the reply JSON as a string, and dispatchCode maps that number to callNormal,
 * onceReturn or callCircle. One instance is shared through the holder class, so setCallback must
 * run before dispatchCode, and the callback set last receives every later dispatch.
 */
package com.mob.analysdk.webs;

import com.mob.tools.utils.Hashon;

import java.util.HashMap;

/**
 * @desc 结果分发逻辑 根据业务code 分发结果
 */
public class ResultDispatcher {
     private ResultDispatcher(){}
     public static ResultDispatcher getInstance(){
         return Holder.INSTANCE;
     }
     /**
      * The nested class is loaded on the first getInstance call, so the single instance is built
      * lazily and only once.
      */
     public static class Holder{
         private final static ResultDispatcher INSTANCE = new ResultDispatcher();
     }

    /**
     * Shared by every caller of the singleton; each setCallback replaces the previous callback.
     */
    private ServiceResultSerlet callback = null;

    /**
     * Codes not listed here, a code that is no number (such as "null" or null from parseCode), or
     * a missing callback, trigger nothing.
     */
    public void dispatchCode(String code) {
        if (callback == null)return;
        int value;
        try {
            value = Integer.valueOf(code);
        } catch (NumberFormatException e) {
            return;
        }
        switch (value) {
            case 4109001:
                callback.callNormal();
                break;
            case 4109002:
                callback.onceReturn();
                break;
            case 4109003:
                callback.onceReturn();
                break;
            case 4109004:
                callback.callNormal();
                break;
            case 5109000:
                callback.callCircle();
                break;
            case 5109001:
                callback.callCircle();
                break;
            case 5109002:
                callback.callCircle();
                break;
            case 5109003:
                callback.callCircle();
                break;
            case 500:
                callback.callCircle();
                break;
        }
    }

    /**
     * Returns the singleton rather than this; the two are the same object when this is called on
     * getInstance().
     */
    public ResultDispatcher setCallback(ServiceResultSerlet callback) {
        this.callback = callback;
        return ResultDispatcher.getInstance();
    }

    /**
     * @desc 解析返回结果中的code
     */
    public static String parseCode(String json){
         Hashon hashon = new Hashon();
         HashMap<String, Object> map = hashon.fromJson(json);
         if (map!=null){
             // A reply with no "code" key gives the string "null", which dispatchCode then
             // ignores.
             return String.valueOf(map.get("code"));
         }
         return null;
    }
}
