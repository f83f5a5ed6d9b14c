/*
 * Schedules or cancels the alarm that later fires HanNekoReceiver. The public method takes its
 * context from Unity's current activity and delegates to the package-level overload. That overload
 * puts the notification fields into the broadcast intent's extras. A pause of 1 sets a one-shot
 * wake-up alarm interval seconds from now. Any other value cancels that alarm and clears all of
 * the app's notifications.
 */
package jp.co.lorvonia.notificationplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class NotificationPluginManager
{
	public static void setNotification(
		int interval,
		int pause,
		String title,
		String text,
		String activityName,
		String sound,
		int isSound,
		int isVibrate ){

		Activity activity = UnityPlayer.currentActivity;
		setNotification( activity.getApplicationContext(), interval, pause, title, text, activityName, sound, isSound, isVibrate );
	}

	/**
	 * The same on a given context, for OnBootReceiver, which runs after a reboot without the Unity
	 * activity.
	 */
	static void setNotification(
		Context context,
		int interval,
		int pause,
		String title,
		String text,
		String activityName,
		String sound,
		int isSound,
		int isVibrate ){

		Intent intent = new Intent( context, HanNekoReceiver.class );
		intent.putExtra( "title", title );
		intent.putExtra( "text", text );
		intent.putExtra( "activityName", activityName );
		intent.putExtra( "sound", sound );
		intent.putExtra( "isSound", isSound );
		intent.putExtra( "isVibrate", isVibrate );
		// With request code 0 and FLAG_CANCEL_CURRENT, each call replaces the earlier pending
		// broadcast, so at most one alarm stays live.
		PendingIntent sender = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT );
		AlarmManager am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );

		if ( pause == 1 ) {
			//  通知登録
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis( System.currentTimeMillis() );
			// An interval of 3600 fires one hour from now; RTC_WAKEUP wakes the device if it is
			// asleep.
			calendar.add( Calendar.SECOND, interval );
			am.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender );
		} else {
			//  通知解除
			am.cancel( sender );
			NotificationManager manager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
			manager.cancelAll();
		}
	}
}
