// The Unity game's part, for a try of the plug-ins (the game itself is not here): it starts the player's
// activity, hands NotifyPlugin.activate the game's list (-Dlist=...) as the game's script does, fires each
// alarm Android set and prints the notification posted and whether its sound played.
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.peldanex.yamishibai2.NotifyPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	@Test
	public void run() throws Exception {
		// Each entry has ten comma-separated fields: year, month, day, hour, minute, second,
		// ticker, title, text and sound file. The default entry lies far ahead, so it gets an
		// alarm.
		String list = System.getProperty("list", "2099,1,2,3,4,5,Ticker,Title,Text,bell.wav");
		List<MediaPlayer> players = new ArrayList<>();
		// Every sound is reported as 500 ms long and ready at once, and each player created is
		// collected so the loop can check it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		NotifyPlugin.activate(list);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		System.out.println(alarms.size() + " alarm(s) set");
		for (ScheduledAlarm alarm : alarms) {
			// Clearing the notifications and players before each alarm keeps the printed lines to
			// that alarm alone.
			notificationManager.cancelAll();
			players.clear();
			alarm.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			// The notification and the sound can arrive from another thread, so this waits up to
			// 30 × 100 ms = 3 s for both.
			for (int i = 0; i < 30 && (shadowOf(notificationManager).size() == 0 || players.isEmpty() || !players.get(0).isPlaying()); i++) {
				Thread.sleep(100);
			}
			// This is read before the next second of looper time, because the 500 ms sound has
			// ended by then.
			boolean played = !players.isEmpty() && players.get(0).isPlaying();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
				System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
						+ (played ? " (sound played)" : " (no sound)"));
			}
		}
	}
}
