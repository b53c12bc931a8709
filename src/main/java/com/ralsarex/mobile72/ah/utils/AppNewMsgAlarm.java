/*
 * Schedules or cancels a repeating wake-up alarm that starts PullService, with the interval chosen
 * from the account's rate type. Both methods build the PendingIntent from the same request code,
 * service class and flag, so an alarm set by updateAlarm can be cancelled by stopAlarm or by a
 * later updateAlarm call.
 */
package com.ralsarex.mobile72.ah.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.task.PullService;

public class AppNewMsgAlarm implements Consts.RATE_SMSCOUNT_NOTICE {

	private static long MIN = 60 * 1000L;

	public static void updateAlarm(Context ctx, String accountname) {
		long pollingFrequency = 0;
		// rate type 0, 2, 1 poll every 5, 10, 30 minutes; anything else stops polling
		switch (SmsCountUtils.getinstance(ctx.getApplicationContext()).getRateType(accountname)) {
			case 0:
				pollingFrequency = 5 * MIN;
				break;
			case 2:
				pollingFrequency = 10 * MIN;
				break;
			case 1:
				pollingFrequency = 30 * MIN;
				break;
			default:
				// -1 marks "no polling" and sends the method to the cancel branch below.
				pollingFrequency = -1;
				break;
		}
		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getService(ctx, REQ_CODE, new Intent(
				ctx, PullService.class), PendingIntent.FLAG_CANCEL_CURRENT);
		if (pollingFrequency != -1) {
			// The first trigger is the current time, so PullService starts at once and then
			// repeats at the chosen interval, e.g. every 300000 ms for rate type 0.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					pollingFrequency, pi);
		} else {
			am.cancel(pi);
		}
	}

	/**
	 * Shared by both methods so that their PendingIntents match and cancel reaches the scheduled
	 * alarm.
	 */
	public static final int REQ_CODE = 100;

	public static void stopAlarm(Context ctx) {
		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getService(ctx, REQ_CODE, new Intent(ctx,
				PullService.class), PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
	}

}
