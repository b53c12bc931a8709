/*
 * Background service that requests the current account's SMS count for the current month each time
 * it is started. It registers with the application's task manager as a data listener in onCreate
 * and unregisters in onDestroy, so updates arrive only while it exists. onUpdate only logs when a
 * type-60 update arrives. Binding is not supported.
 */
package com.ralsarex.mobile72.ah.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.data.Account;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.utils.DateUtils;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.SmsCountUtils;

import java.util.Calendar;

/**
 * 启动时向服务器请求短信条数的Service.
 * 
 */
public class PullService extends Service implements  TaskManager.DataUpdateListener, Consts.DATA_TYPE {

    SchoolApp mApp;
    protected TaskManager mTaskManager;
    

    @Override
    public void onCreate() {
        super.onCreate();
        L.d(this, "onCreate");
        mApp = SchoolApp.getInstance();
            // The listener registered here is removed in onDestroy; the two calls must stay
            // paired.
            mTaskManager = mApp.getTaskManager();
            mTaskManager.registerDataListener(this);

    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
       
       // onStart runs on every start request, so each one triggers a new request.
       requestSmsCount();

    }
    
    
    /**
     * 获取短信条数
     */
    private void requestSmsCount() {
    	 // Any exception, such as a missing account, ends the request with nothing logged and no
    	 // retry.
    	 try {
             Account user = mApp.getAccountManager().getAccount();
             // The month argument is formatted from the current calendar time by DateUtils.
             mTaskManager.getSmsCount(user.getUserType(),  SmsCountUtils.getinstance(getApplication()), user.getAccountName(), DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
         } catch (Exception e) {
             return;
         }

		
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTaskManager.unregisterDataListener(this);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }


    @Override
    public void onUpdate(int type, BaseData object, boolean refresh) {
         switch (type) {
            // Only type 60 is acted on, and only by logging; all other update types are ignored.
            case 60:
            L.d(this, "GET_SMS_COUNT");
            break;
        }
    }

}
