/*
 * Tests the one-shot notification. setNotification with flag 1 must set one wake-up alarm interval
 * seconds ahead, and flag 0 must cancel it and clear notifications. Firing the alarm must post
 * notification 1, which opens the game, and with the last two switches at 1 it must vibrate and
 * play the sound. A boot while the game is not running must cancel everything. Alarms and
 * broadcasts go through AlarmTestSupport, which waits for the receiver's thread.
 */
package jp.co.lorvonia.notificationplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import jp.co.peldanex.yamishibai2.AlarmTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one-shot notification through NotificationPluginManager, HanNekoReceiver and OnBootReceiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPluginManagerTest extends AlarmTestSupport {
	private static final String PACKAGE = "jp.co.peldanex.yamishibai2";

	@Test
	public void setNotificationSetsOneAlarmIntervalSecondsAheadAndPauseCancelsIt() {
		// The time is taken before the call, so the expected trigger of now + 60 000 ms gets 1000
		// ms of leeway.
		long now = System.currentTimeMillis();
		NotificationPluginManager.setNotification(60, 1, "Title", "Text", PACKAGE, "bell.wav", 1, 1);

		assertEquals(1, alarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms().get(0).type);
		assertEquals(now + 60000, alarms().get(0).triggerAtTime, 1000);

		// A notification posted first lets the test see that the pausing call also clears
		// notifications.
		notificationManager.notify(1, new Notification());
		NotificationPluginManager.setNotification(60, 0, "Title", "Text", PACKAGE, "bell.wav", 1, 1);

		assertEquals(0, alarms().size());
		assertEquals(0, shadowOf(notificationManager).size());
	}

	@Test
	public void alarmPostsTheNotificationWithVibrationAndPlaysTheSound() throws Exception {
		NotificationPluginManager.setNotification(60, 1, "Title", "Text", PACKAGE, "bell.wav", 1, 1);

		fire(alarms().get(0));

		Notification notification = notification(1);
		assertEquals("Title", text(notification, Notification.EXTRA_TITLE));
		assertEquals("Text", text(notification, Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
		assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);
		// Tapping the notification must open UnityPlayerActivity in the game's package.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PACKAGE, tap.getComponent().getPackageName());
		assertEquals("com.unity3d.player.UnityPlayerActivity", tap.getComponent().getClassName());
		assertSoundPlaysAtHalfVolume();
	}

	@Test
	public void alarmWithSoundAndVibrationOffOnlyPostsTheNotification() throws Exception {
		// With both last switches at 0, no player may be created and the music volume must stay at
		// the 3 set in startGame.
		NotificationPluginManager.setNotification(60, 1, "Title", "Text", PACKAGE, "bell.wav", 0, 0);

		fire(alarms().get(0));

		assertEquals(0, notification(1).defaults & Notification.DEFAULT_VIBRATE);
		assertTrue(players.isEmpty());
		assertEquals(3, musicVolume());
	}

	@Test
	public void bootWithoutTheGameCancelsTheAlarmAndClearsNotifications() throws Exception {
		NotificationPluginManager.setNotification(60, 1, "Title", "Text", PACKAGE, "bell.wav", 1, 1);
		notificationManager.notify(1, new Notification());
		// After a reboot the Unity player is not running.
		UnityPlayer.currentActivity = null;

		// The boot broadcast alone, with no alarm fired, must cancel the alarm and clear
		// notification 1.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals(0, alarms().size());
		assertEquals(0, shadowOf(notificationManager).size());
	}
}
