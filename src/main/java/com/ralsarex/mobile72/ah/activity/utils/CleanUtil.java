package com.ralsarex.mobile72.ah.activity.utils;

import android.os.AsyncTask;

/**
 * 释放工具类
 * 
 */
public class CleanUtil {

	/**
	 * 异步任务是否完成
	 * <p>只要以下任一条件满足，就认为异步任务已经完成
	 * <ul><li>任务为Null或者</li>
	 * <li>任务状态等于已完成</li>
	 * </ul>
	 * @param task 待检测的异步任务
	 * @return true 完成，false 未完成
	 */
	public static boolean isAsynctaskFinished(AsyncTask<?,?,?> task) {
		return task == null || AsyncTask.Status.FINISHED == task.getStatus();
	}
	
	/**
	 * 停止异步任务
	 * <p>先检测任务是否完成，若已完成，则直接返回,不进行后面cancel操作；
	 * 若未完成，再进行异步cancel操作
	 * @param task 待取消的异步任务
	 * @return true 取消成功，false 取消失败
	 */
	public static boolean cancelTask(AsyncTask<?,?,?> task) {
		// Short-circuit: cancel is never called on a null or finished task, and false is returned
		// for those. cancel(true) may interrupt a running task.
		return (!isAsynctaskFinished(task) && task.cancel(true));
	}
}
