/*
 * Base for the alarm tests. startGame runs before each test: it registers hooks that collect every
 * MediaPlayer into players and report each sound as 500 ms long, and it sets the music volume to
 * 3. fire and broadcast send their intent, then idleAndWait drains the main looper and waits on
 * new threads, so the assertions see the notification and a playing sound.
 */
package jp.co.peldanex.yamishibai2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the Unity player's activity as the game does, and fires alarms and broadcasts as Android
 * does, waiting for the receiver's own thread.
 */
public abstract class AlarmTestSupport {
	protected UnityPlayerActivity activity;
	protected AlarmManager alarmManager;
	protected NotificationManager notificationManager;
	protected AudioManager audioManager;
	/**
	 * Filled by the create listener; playing() looks only at the first player made in the test.
	 */
	protected final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void startGame() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Volume 3 is the base that both the half-volume and the unchanged-volume assertions
		// compare with.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
	}

	protected List<ScheduledAlarm> alarms() {
		return shadowOf(alarmManager).getScheduledAlarms();
	}

	protected int musicVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	protected Notification notification(int id) {
		return shadowOf(notificationManager).getNotification(id);
	}

	protected static String text(Notification notification, String key) {
		// String.valueOf turns a missing extra into the text "null", so an assertion reports a
		// mismatch instead of throwing.
		return String.valueOf(notification.extras.getCharSequence(key));
	}

	protected void fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		idleAndWait();
	}

	protected void broadcast(Intent intent) throws Exception {
		activity.sendBroadcast(intent);
		idleAndWait();
	}

	/** Delivers what is queued, then waits until the receiver's own thread is done or its sound plays. */
	private void idleAndWait() throws Exception {
		// Threads already alive before delivery are remembered, so only threads started by the
		// delivery are waited for.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// "Thread-" is the prefix Java gives unnamed threads; it tells the receiver's thread
			// apart from other new threads.
			boolean receiverThread = !before.contains(thread) && thread.getName().startsWith("Thread-");
			// Waits at most 100 × 50 ms = 5 s per thread. It stops early once the sound plays, so
			// the raised volume can still be checked.
			for (int i = 0; receiverThread && thread.isAlive() && !playing() && i < 100; i++) {
				Thread.sleep(50);
			}
		}
	}

	protected boolean playing() {
		return !players.isEmpty() && players.get(0).isPlaying();
	}

	/** The sound plays with the music volume raised from 3 to half of 15, which comes back when it ends. */
	protected void assertSoundPlaysAtHalfVolume() {
		assertTrue(playing());
		assertEquals(7, musicVolume());
		// The 500 ms sound ends within this second, and its end must bring the volume back to 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, musicVolume());
	}
}
