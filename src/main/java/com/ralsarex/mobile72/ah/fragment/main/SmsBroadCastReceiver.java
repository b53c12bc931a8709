/*
 * Logs a line on every received broadcast and fetches the app's TaskManager, while onUpdate
 * ignores every callback it gets.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.task.TaskManager;

public class SmsBroadCastReceiver extends BroadcastReceiver implements
		TaskManager.DataUpdateListener, Consts.DATA_TYPE {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("", "SmsBroadCastReceiver===========");
		SchoolApp app = SchoolApp.getInstance();
		app.getTaskManager();
	}
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		
	}

}
