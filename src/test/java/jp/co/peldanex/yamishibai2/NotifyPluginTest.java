/*
 * Tests the timed notifications. activate parses a comma list of ten-field entries, stores each
 * entry under its index, and sets an alarm only for entries still ahead in Tokyo time. inactivate
 * cancels the alarms and clears the stored flag. The fired alarm posts notification 123 and, in
 * normal ringer mode, plays the entry's sound at half volume. A boot sets the stored alarms again
 * while the flag is on.
 */
package jp.co.peldanex.yamishibai2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The game's timed notifications through NotifyPlugin, NotifyAlarmReceiver and OnBootReceiver. */
@RunWith(RobolectricTestRunner.class)
public class NotifyPluginTest extends AlarmTestSupport {
	/**
	 * The fields are year, month, day, hour, minute, second, ticker, title, text and sound file,
	 * as the trigger-time and notification checks below show. This entry is long past, so it gets
	 * no alarm.
	 */
	static final String PAST = "2000,1,1,0,0,0,Old,Past,Gone,bell.wav";
	static final String FUTURE = "2099,12,31,23,59,58,Ticker,Title,Text,bell.wav";

	@Test
	public void activateSetsOneWakeUpAlarmPerFutureEntryInTokyoTime() {
		// A past entry first, then a future one, then a partial record.
		NotifyPlugin.activate(PAST + "," + FUTURE + ",2031,1,1");

		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The entry is read as Tokyo wall-clock time, and the alarm time is compared in whole
		// seconds.
		long tokyo = ZonedDateTime.of(2099, 12, 31, 23, 59, 58, 0, ZoneId.of("Asia/Tokyo")).toEpochSecond();
		assertEquals(tokyo, alarm.triggerAtTime / 1000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotifyAlarmReceiver.class.getName(), intent.getComponent().getClassName());
		// The past entry keeps id 0, so the future one has id 1; the partial record is dropped.
		assertEquals(1, intent.getIntExtra("jigenID", -1));
		assertEquals("Past", Notify.getNotifyData(activity, 0).m_title);
		// JIGEN_DATA_NUM counts the two full entries stored, the past one included.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("JIGEN_DATA_NUM", -1));
	}

	@Test
	public void activateKeepsALastEntryWhoseTextAndSoundAreEmpty() {
		// The replace leaves the last entry ending in two empty fields, text and sound, and that
		// entry must still be kept.
		NotifyPlugin.activate(PAST + "," + FUTURE.replace("Text,bell.wav", ","));

		assertEquals(1, alarms().size());
		assertEquals("", Notify.getNotifyData(activity, 1).m_soundName);
	}

	@Test
	public void inactivateCancelsEveryStoredEntry() {
		// The second entry is a year earlier; both are still in the future, so each gets its own
		// alarm.
		NotifyPlugin.activate(FUTURE + "," + FUTURE.replace("2099", "2098"));
		assertEquals(2, alarms().size());

		NotifyPlugin.inactivate();

		assertEquals(0, alarms().size());
		assertFalse(Notify.getUseNotifyFlag(activity));
	}

	@Test
	public void alarmPostsTheEntrysNotificationAndPlaysItsSoundAtHalfVolume() throws Exception {
		NotifyPlugin.activate(FUTURE);

		fire(alarms().get(0));

		Notification notification = notification(123);
		assertEquals("Title", text(notification, Notification.EXTRA_TITLE));
		assertEquals("Text", text(notification, Notification.EXTRA_TEXT));
		assertEquals("Ticker", String.valueOf(notification.tickerText));
		assertEquals(R.drawable.app_icon, notification.getSmallIcon().getResId());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.unity3d.player.UnityPlayerActivity", tap.getComponent().getClassName());
		assertSoundPlaysAtHalfVolume();
	}

	@Test
	public void alarmPlaysNothingOutsideNormalRingerModeOrWithoutItsSound() throws Exception {
		// The first alarm fires in vibrate mode; the second names a sound file that is not in the
		// assets.
		NotifyPlugin.activate(FUTURE + "," + FUTURE.replace("bell.wav", "missing.wav"));
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

		fire(alarms().get(0));

		assertEquals("Title", text(notification(123), Notification.EXTRA_TITLE));
		assertTrue(players.isEmpty());
		assertEquals(3, musicVolume());

		// A sound missing from the assets: the volume raised for it comes back.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Clearing first makes the next check see the second alarm's notification, which is posted
		// under the same id 123.
		notificationManager.cancelAll();
		fire(alarms().get(1));

		assertEquals("Title", text(notification(123), Notification.EXTRA_TITLE));
		assertFalse(playing());
		assertEquals(3, musicVolume());
	}

	@Test
	public void alarmWithoutAnEntryIdPostsNothing() throws Exception {
		// The intent is sent straight to the receiver with no jigenID extra.
		broadcast(new Intent(activity, NotifyAlarmReceiver.class));

		assertNull(notification(123));
	}

	@Test
	public void bootSetsTheStoredAlarmsAgainOnlyWhileTheFlagIsOn() throws Exception {
		NotifyPlugin.activate(FUTURE);
		ScheduledAlarm alarm = alarms().get(0);
		// After this cancel no alarm is left, so any alarm seen after the boot was set by the
		// boot.
		alarmManager.cancel(alarm.operation);

		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals(1, alarms().size());
		// The boot must set the same trigger time, to within a second.
		assertEquals(alarm.triggerAtTime, alarms().get(0).triggerAtTime, 1000);

		NotifyPlugin.inactivate();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals(0, alarms().size());
	}
}
