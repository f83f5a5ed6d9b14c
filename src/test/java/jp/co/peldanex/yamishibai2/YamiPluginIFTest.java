/*
 * Tests the older Jigen path. activateJigen takes the same entry list as NotifyPlugin and sets
 * alarms for YamiAlarmReceiver, with the entry index as jigenID. inactivateJigen cancels them and
 * clears the flag, so a boot does not set them again. A fired alarm posts notification 123 with
 * its own icon and plays the sound at half volume.
 */
package jp.co.peldanex.yamishibai2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older API through YamiPluginIF, Jigen and YamiAlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class YamiPluginIFTest extends AlarmTestSupport {

	@Test
	public void activateJigenSetsTheAlarmsAndInactivateJigenCancelsThemForGood() throws Exception {
		YamiPluginIF.activateJigen(NotifyPluginTest.PAST + "," + NotifyPluginTest.FUTURE);

		assertEquals(1, alarms().size());
		Intent intent = shadowOf(alarms().get(0).operation).getSavedIntent();
		assertEquals(YamiAlarmReceiver.class.getName(), intent.getComponent().getClassName());
		// PAST keeps index 0, so the future entry's alarm carries 1.
		assertEquals(1, intent.getIntExtra("jigenID", -1));
		assertTrue(Jigen.getUseJigenFlag(activity));

		YamiPluginIF.inactivateJigen();

		assertEquals(0, alarms().size());
		assertFalse(Jigen.getUseJigenFlag(activity));
		// A reboot then leaves the cancelled entries cancelled.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(0, alarms().size());
	}

	@Test
	public void activateJigenKeepsALastRecordWhoseSoundIsEmpty() {
		// Removing the sound name leaves the record's last field empty, and the record must still
		// get an alarm.
		YamiPluginIF.activateJigen(NotifyPluginTest.FUTURE.replace("bell.wav", ""));

		assertEquals(1, alarms().size());
	}

	@Test
	public void jigenAlarmPostsItsNotificationAndPlaysItsSound() throws Exception {
		YamiPluginIF.activateJigen(NotifyPluginTest.FUTURE);

		fire(alarms().get(0));

		Notification notification = notification(123);
		assertEquals("Title", text(notification, Notification.EXTRA_TITLE));
		assertEquals("Text", text(notification, Notification.EXTRA_TEXT));
		assertEquals(com.sinelife.theone.R.drawable.emoji_000, notification.getSmallIcon().getResId());
		assertSoundPlaysAtHalfVolume();
	}
}
