package com.ralsarex.mobile72.ah.task;

/**
 * 可管理请求任务接口
 * 
 */
public interface IManageableTask {

    /**
     * 设置请求管理器
     * 
     * @param requestManager 请求管理器
     */
    void setRequestManager(RequestManager requestManager);

    /**
     * 停止请求
     * 
     * @param callback 是否回调
     */
    boolean stop(boolean callback);
}
