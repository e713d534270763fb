/*
 * Each alarm broadcast becomes a posted notification: the intent goes to a new CDNotification,
 * whose fromIntent reads its extras, and the receiver keeps no state between broadcasts.
 */
package com.dorralio.mynhl2k17;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarms that localNotificationRegister schedules and posts their notification.
 */
public class CDAlarmReceiver extends BroadcastReceiver {
	private static final boolean DEBUG = false;
	private static final String TAG = CDAlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// While DEBUG is false this logging is skipped; the id extra reads as 0 when the intent
		// has none.
		if (DEBUG) Log.d(TAG, "onReceive: id = " + intent.getIntExtra("id", 0));
		new CDNotification().fromIntent(context, intent);
	}
}
