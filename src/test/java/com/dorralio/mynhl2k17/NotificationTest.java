/*
 * Local notifications are scheduled through the game, and their alarms are fired through
 * ShadowAlarmManager; other notifications are built straight from intents by CDNotification. Every
 * intent-built notification in these tests is posted with id 10001, so each replaces the last.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local notifications and notifications built from an intent. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Reads the body text from the notification's extras.
	 */
	private String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void alarmsPostTheirNotificationAndAreRemoved() throws Exception {
		NoFModBoot game = Game.start().get();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Registering returns true; the second alarm repeats, so its interval is 24 × 60 × 60 ×
		// 1000 = 86,400,000 ms.
		assertTrue(game.localNotificationRegister("Game time", "", 0, 1, 0, 0, false));
		game.localNotificationRegister("Daily", "", 1, 0, 0, 0, true);

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(2, scheduled.size());
		// Request codes count up from 1 in registration order, and they start again at 1 after
		// localNotificationRemoveAll.
		assertEquals(1, shadowOf(scheduled.get(0).operation).getRequestCode());
		assertEquals(2, shadowOf(scheduled.get(1).operation).getRequestCode());
		assertEquals(24 * 60 * 60 * 1000L, scheduled.get(1).interval);

		// Sending the alarm's PendingIntent delivers it to CDAlarmReceiver; idling the main looper
		// lets it post the notification.
		scheduled.get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Game time", text(shadowOf(notifications).getAllNotifications().get(0)));

		// Removing all notifications cancels the scheduled alarms and clears the ones already
		// posted.
		game.localNotificationRemoveAll();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(0, shadowOf(notifications).size());
		game.localNotificationRegister("Again", "", 0, 0, 1, 0, false);
		assertEquals(1, shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getRequestCode());
	}

	@Test
	public void fromIntentPicksTheMessageAndOpensTheGame() {
		CDNotification notification = new CDNotification();
		notification.fromIntent(context, new Intent().putExtra("message", "Your turn"));
		assertEquals("Your turn", text(shadowOf(notifications).getNotification(10001)));

		// A key that names a string resource wins over the message: "app_name" gives "Rink". An
		// unknown key falls back to the message.
		notification.fromIntent(context, new Intent().putExtra("key", "app_name").putExtra("message", "plain"));
		assertEquals("Rink", text(shadowOf(notifications).getNotification(10001)));

		notification.fromIntent(context, new Intent().putExtra("key", "no_such_key").putExtra("message", "plain"));
		assertEquals("plain", text(shadowOf(notifications).getNotification(10001)));

		// An intent with no extras shows "No message!" under the app's name, and tapping it opens
		// NoFModBoot.
		notification.fromIntent(context, new Intent());
		Notification shown = shadowOf(notifications).getNotification(10001);
		assertEquals("No message!", text(shown));
		assertEquals("Rink", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(NoFModBoot.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, shadowOf(notifications).size());
	}
}
