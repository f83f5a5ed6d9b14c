/*
 * Shows a notification when an alarm broadcast arrives, and can play a sound from the app's
 * assets. onReceive starts a thread for each broadcast and passes the intent to a new
 * NotificationData. NotificationData builds and posts the notification from the intent extras,
 * then plays the named asset. It keeps the context and the music volume it saved before raising
 * it, so its own onCompletion can release the player and restore the volume, whether playback ends
 * or fails.
 */
package jp.co.lorvonia.notificationplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class HanNekoReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive( final Context context, final Intent intent )
	{
		// Each broadcast gets its own NotificationData, so one playback's saved volume is never
		// overwritten by another's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NotificationData data = new NotificationData();
				data.notify(context, intent);
			}
		}).start();
	}

	public void onCompletion( MediaPlayer player )
	{

	}

	class NotificationData implements MediaPlayer.OnCompletionListener
	{

		public Context context = null;
		/**
		 * -1 means no volume was saved, so onCompletion leaves the stream volume alone.
		 */
		public int musicVolume = -1;

		public void notify( Context context, Intent intent )
		{
			this.context = context;
			NotificationManager manger = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
			Notification.Builder builder = new Notification.Builder( context );
			Bundle bundle = intent.getExtras();
			builder.setContentTitle( intent.getStringExtra( "title" ) );
			builder.setContentText( bundle.getString( "text" ) );
			builder.setSmallIcon( R.drawable.ic_launcher );
			long when = System.currentTimeMillis();
			builder.setWhen( when );

			// A missing extra defaults to 1, so vibration and sound stay on unless the sender
			// passes another value.
			int isVibrate = intent.getIntExtra( "isVibrate", 1 );
			if ( isVibrate == 1 ) {
				builder.setDefaults( Notification.DEFAULT_VIBRATE );
			}

			Intent cont = new Intent();
			// The package comes from the activityName extra and the class is fixed, so a tap opens
			// that package's Unity player activity.
			cont.setClassName( bundle.getString( "activityName" ), "com.unity3d.player.UnityPlayerActivity" );
			PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, cont, 0 );
			builder.setContentIntent( pendingIntent );

			Notification notify;
			// Before API 16 the builder has no build(), so the older getNotification() is used.
			if ( Build.VERSION.SDK_INT < 16 ) {
				notify = builder.getNotification();
			} else {
				notify = builder.build();
			}

			// Because the id is always 1, each new notification replaces the one still shown.
			manger.notify( 1, notify );

			int isSound = intent.getIntExtra( "isSound", 1 );
			if ( isSound == 1 ) {
				playSound( context, intent.getStringExtra( "sound" ) );
			}
		}

		protected void playSound( Context context, String sound )
		{
			Log.d( "!!!HanNekoReceiver!!!", String.valueOf( sound ) );

			MediaPlayer player = null;
			try {
				AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				final int mode = audioManager.getRingerMode();
				if (mode == AudioManager.RINGER_MODE_NORMAL) {
					
					musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Raises music to at least half its maximum. With a maximum of 15 and a
					// current volume of 4, it becomes 7 (integer division). A current volume of 10
					// stays 10.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							maxVolume / 2 < musicVolume ? musicVolume : maxVolume / 2,
							0);
					player = new MediaPlayer();
					if (player != null) {

						AssetFileDescriptor afd = context.getAssets().openFd(sound);
						player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
						player.prepare();

						if(mode!=AudioManager.RINGER_MODE_NORMAL){
							player.setVolume(0, 0);
						}

						// Registering this instance lets its onCompletion release the player and
						// restore the saved volume.
						player.setOnCompletionListener(this);
						player.start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure, the volume is restored if it had already been changed, and the
				// player released.
				NotificationData.this.onCompletion(player);
			}
		}

		/** 再生が終了したときの処理 */
		@Override
		public void onCompletion(MediaPlayer player) {

			if(player!=null){
				player.release();
			}
			if(musicVolume!=-1){
				AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
			}
		}
	}

}
