package com.mob.analysdk.webs;

/**
 * @desc 处理网络请求返回结果
 *       结果分发接口 callCircle 重新通知
 */
public interface ServiceResultSerlet {
	    /**
	     * Which of these runs is decided by ResultDispatcher.dispatchCode from the business code.
	     */
	    void callNormal();  //收到正常返回的结果
	    void callCircle();  //业务错误重新通知
	    void onceReturn();   //业务错误不再通知
}
