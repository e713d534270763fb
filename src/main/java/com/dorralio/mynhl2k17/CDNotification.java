package com.dorralio.mynhl2k17;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Set;

public class CDNotification {
	
	
	private static final String TAG = "CDNotification";
	private static final boolean DEBUG = false;
	
	/**
	 * Builds and posts a notification from a launch intent's extras.
	 */
	public void fromIntent (Context baseContext, Intent intent)
	{
		// get the data we care about from the launch intent
		String message = null; 
		
		String base64TimeStamp = null;
		Bundle extras = intent.getExtras();
		
		if(extras != null)
		{
			Set<String> keys = extras.keySet();
			if (keys.contains("message")) {
				message = extras.getString("message");
				if (DEBUG) Log.d(TAG, "CDNotification: message = "+ message);
			}
			if (keys.contains("timestamp")) { 
				base64TimeStamp = extras.getString("timestamp");
				if (DEBUG) Log.d(TAG, "CDNotification: timestamp = "+ base64TimeStamp);
			}
			// key names a string resource whose %@ placeholders are filled from arg0, arg1 and so
			// on. For example, "%@ beat %@" with arg0 "X" and arg1 "Y" gives "X beat Y".
			if (keys.contains("key")) { 
				String keyName = extras.getString("key");
				String keyValue = null;
				if (DEBUG) Log.d(TAG, "CDNotification: key = "+ keyName);
		    	try{
		    		// getIdentifier returns 0 for an unknown name, and getString(0) throws
		    		// NotFoundException. keyValue then stays null and any plain message is kept.
		    		int id = baseContext.getResources().getIdentifier(keyName, "string", baseContext.getPackageName());
		    		keyValue = baseContext.getString(id);
			
		    		if(DEBUG)Log.d(TAG,"CDNotification: key string = "+ keyValue);
		    	}
		    	catch (Resources.NotFoundException e){
		    		Log.e(TAG, "CDNotification: Unable to find = "+ keyName + " package = " + baseContext.getPackageName());
		    		e.printStackTrace();
		    	}
		    	if (keyValue != null)
		    	{
			    	// Substitute each "%@" placeholder with the matching argN extra
			    	String[] keySplits = keyValue.split("%@",-1);
			    	if (keySplits.length > 0)
			    		message = keySplits[0];
			    	for(int i = 1; i < keySplits.length; i++)
			    	{
			    		String argKey = "arg"+(i-1);
			    	
			    		if (DEBUG) Log.d(TAG,"Trying argKey = "+argKey);
			    		// A missing argN drops that placeholder and keeps the surrounding text.
			    		if (keys.contains(argKey))
			    		{
			    			message += extras.getString(argKey);
			    			if (DEBUG) Log.d(TAG,"argKey = "+argKey + ", argValue = "+extras.getString(argKey));
			    		}
			    		message += keySplits[i];
			    	}
			    	if (DEBUG) Log.d(TAG,"message = "+ message);
		    	}
			}
			
		}
		if (message == null)
		{
			message = "No message!";
		}
		
		// The fixed id makes each new notification replace the previous one.
		Integer notificationId = 10001;

		// Build the notification for the message
		NotificationCompat.Builder builder = new NotificationCompat.Builder(baseContext);
		
		// We build the Lollipop notification differently than the older versions
		if (Build.VERSION.SDK_INT >= 21)
		{
			// Set the small icon 
			builder.setSmallIcon(R.drawable.ic_silhouette);
			// Set the notification accent color
			builder.setColor(baseContext.getResources().getColor(R.color.cd_notification_color));
		}
		else
		{
			builder.setSmallIcon(R.drawable.ic_launcher);
		}
		// Set title
		builder.setContentTitle(baseContext.getString(R.string.app_name));
		builder.setContentText(message);
		
		// Set styles for expanded notifications
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		// Set the default sound and vibration and the red LED light (default lights would override it)
    	builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
    	// LED on for 300 ms, off for 2000 ms.
    	builder.setLights(0xFFFF0000, 300, 2000);


		// Create the intent that opens the game when the notification is tapped
		Intent resultIntent = new Intent(baseContext, NoFModBoot.class);
		// Clear any activities on top of an existing game activity
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Reuse the running game activity instead of creating a new one
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating it instead of
		// creating more.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(baseContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		
		// Send the notification to android system
		NotificationManager mNotifyMgr = (NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(notificationId, builder.build());
	}
}
