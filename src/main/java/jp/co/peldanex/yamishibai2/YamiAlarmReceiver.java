/*
 * Handles the broadcast from a timed alarm: posts a notification built from the stored entry and
 * plays that entry's sound from the app's assets. onReceive starts a worker thread that creates a
 * ThreadData, runs onAlarm, then polls m_sleepFlag once a second until playback ends. playSound
 * raises the music volume, sets the flag and starts a MediaPlayer; onCompletion, reached when
 * playback finishes or playSound fails, releases the player, puts the volume back and clears the
 * flag, ending the wait.
 */
package jp.co.peldanex.yamishibai2;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

public class YamiAlarmReceiver extends BroadcastReceiver {
	// -----------------------------------------------------------------------------
	//定数.
	// -----------------------------------------------------------------------------
	private static final boolean s_isPlugin = true;
	/**
	 * Every alarm posts under this one ID, so a new notification replaces the one left by the
	 * previous alarm instead of adding another.
	 */
	private static final int s_NOTIFY_ID = 123;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// Running on a separate thread lets onReceive return at once while that thread waits out
		// the sound.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ThreadData threadData = new ThreadData();
				// onAlarm leaves m_sleepFlag true only while playback is still running; in every
				// other case the loop below ends without sleeping.
				threadData.onAlarm ( context, intent );
				// サウンドの再生が終わるまで待つ.
				while ( threadData.m_sleepFlag )
				{
					try
					{
						Thread.sleep ( 1000 );
					}
					catch ( Exception e )
					{

					}
				}
			}
		}).start();
	}

	class ThreadData implements MediaPlayer.OnCompletionListener
	{
		// -----------------------------------------------------------------------------
		// メンバ変数.
		// -----------------------------------------------------------------------------
		public Context        m_context     = null;
		public MediaPlayer    m_sound       = null;
		public int            m_musicVolume = -1;
		/**
		 * volatile because onCompletion clears it on a different thread from the one polling it.
		 */
		public volatile boolean m_sleepFlag = false;

		public void onAlarm ( final Context context, final Intent intent ) {
			Util.DLogL();

			Util.DLog ( "■■■■■■■■■■■■■■■■■■■■■■■■■■■■");
			Util.DLog ( "■■■■■■■■■■■■■■■■■■■■■■■■■■■■");
			Util.DLog ( "■■■■■■■■■■■■■■■■■■■■■■■■■■■■");
			Util.DLogL();
			Util.DLog ( "cur activity:" + context );
			Util.DLog ( "cur activity:" + context.getPackageName() );

			// -----------------------------------------------------------------------------
			// Intentからパラメータを取得.
			// -----------------------------------------------------------------------------
			final int jigenID = intent.getIntExtra ( "jigenID", -1 );
			Util.DLog ( " jigenID:" + jigenID );

			// -----------------------------------------------------------------------------
			// パラメータが正しい場合のみ、処理を行う.
			// -----------------------------------------------------------------------------
			if ( jigenID >= 0 )
			{
				// -----------------------------------------------------------------------------
				// 画面スリープを解除する.
				// -----------------------------------------------------------------------------
				wakeUpScreen ( context );

				Bitmap bitmap = null;
				{
					Intent startIntent = new Intent();
					startIntent.setClassName ( "jp.co.peldanex.yamishibai2", "com.unity3d.player.UnityPlayerActivity" );

					PendingIntent contentIntent = PendingIntent.getActivity ( context, 0, startIntent, 0 );

					Uri sound = null;

					// An ID with nothing stored yields empty strings, not null, so each null check
					// in notify passes and sets empty text.
					YamiJigenData yjd = Jigen.getYamiJigenData ( context, jigenID );

					if ( s_isPlugin )
					{
						// bitmap and sound are both null here, so the notification has no large
						// icon and no sound of its own; the alarm sound comes only from playSound.
						notify ( context, s_NOTIFY_ID, yjd.m_title, yjd.m_text, yjd.m_ticker, com.sinelife.theone.R.drawable.emoji_000, bitmap, contentIntent, sound );
					}

					// -----------------------------------------------------------------------------
					// サウンドを再生する.
					// -----------------------------------------------------------------------------
					playSound ( context, yjd.m_soundName );
				}
			}

			Util.DLogL();
		}

		protected void wakeUpScreen ( Context a_context )
		{
			Util.DLogL();
			PowerManager pm = (PowerManager)a_context.getSystemService ( Context.POWER_SERVICE );
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at once, and ON_AFTER_RELEASE keeps it on
			// a little longer after the lock ends.
			PowerManager.WakeLock wl = pm.newWakeLock ( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "My Tag");
			// The timeout releases the lock by itself after 20000 ms, so no release call is
			// needed.
			wl.acquire ( 20000 );
		}

		/**
		 * 通知を表示する
		 */
		@SuppressWarnings("deprecation")
		private void notify(
				Context context,
				int notificationId,
				final String title,
				final String contentText,
				final String tickerText,
				int iconResId,
				Bitmap aLargeIcon,
				PendingIntent activityIntent,
				Uri soundUri) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder ( context);

			if ( title != null)
				mBuilder.setContentTitle ( title);
			if ( contentText != null)
				mBuilder.setContentText ( contentText);
			if ( tickerText != null)
				mBuilder.setTicker ( tickerText);
			{
				// A null activityIntent is replaced with one for an empty Intent, so the
				// notification always has a content intent.
				if ( activityIntent == null)
				{
					Intent intent = new Intent();
					activityIntent = PendingIntent.getActivity ( context, 0, intent, 0);
				}
				mBuilder.setContentIntent ( activityIntent);
			}
			if ( aLargeIcon != null)
			{
				mBuilder.setLargeIcon ( aLargeIcon );
			}
			if ( soundUri != null)
				mBuilder.setSound ( soundUri);
			mBuilder.setSmallIcon ( iconResId);
			{
				// The pattern alternates wait and buzz times in ms: wait 1000, then three buzzes
				// of 700 with pauses of 250 between them.
				mBuilder.setVibrate ( new long[] {1000, 700, 250, 700, 250, 700, 250} );
				mBuilder.setLights( 0xFFFF00AA, 200, 1000 );
				mBuilder.setAutoCancel ( true);
				// No default lights or vibration, which would take the place of the ones above.
				mBuilder.setDefaults ( 0 );

				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				nm.notify(notificationId, mBuilder.build());
			}
		}

		protected void playSound ( Context a_context, String a_soundFileName )
		{
			try
			{
				// コンテキストを保存.
				m_context = a_context;

				AudioManager audioManager = (AudioManager)a_context.getSystemService(Context.AUDIO_SERVICE);
				// Only RINGER_MODE_NORMAL plays anything; in vibrate or silent mode the switch
				// breaks with m_sleepFlag still false, so the worker thread ends without waiting.
				final int ringerMode = audioManager.getRingerMode();
				switch ( ringerMode )
				{
				// -----------------------------------------------------------------------------
				// 通知モード.
				// -----------------------------------------------------------------------------
				case AudioManager.RINGER_MODE_NORMAL:
					// -----------------------------------------------------------------------------
					// 音量を調整する(最大音量の半分未満なら半分にする).
					// -----------------------------------------------------------------------------
					m_musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int volume = m_musicVolume;
					// Raises the volume to at least half the maximum using integer division: with
					// a maximum of 15 the floor is 7, so a volume of 3 becomes 7 while 10 stays
					// 10.
					if ( volume < maxVolume / 2 )
						volume = maxVolume / 2;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

					// -----------------------------------------------------------------------------
					// assetsのサウンドを再生する.
					// -----------------------------------------------------------------------------
					Util.DLogL();
					Util.DLog ( "fileName:" + a_soundFileName + ".");
					{
						m_sound = new MediaPlayer();
						Util.DLogL();
						if ( m_sound != null ) {
							// The file name is a path inside assets. A missing file throws, and the
							// catch below restores the volume.
							AssetFileDescriptor afd = a_context.getAssets().openFd(a_soundFileName);
							Util.DLogL();
							// The player reads only this asset's range of the package file, given
							// by start offset and length; the descriptor may be closed once
							// setDataSource has returned.
							m_sound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							Util.DLogL();
							afd.close();
							m_sound.prepare();
							Util.DLogL();
							if ( ringerMode != AudioManager.RINGER_MODE_NORMAL )
							{
								m_sound.setVolume(0, 0);
							}
							// -----------------------------------------------------------------------------
							// wait.
							// -----------------------------------------------------------------------------
							m_sleepFlag = true;
							// m_sleepFlag is already true before the listener is attached and
							// playback starts, so even a quick completion clears it after it was
							// set and the wait loop cannot be left waiting.
							m_sound.setOnCompletionListener(this);
							m_sound.start();
						}
						else
						{
							onCompletion ( null );
						}
					}
					Util.DLogL();
					break;

				// -----------------------------------------------------------------------------
				// マナーモード、サイレントモード.
				// -----------------------------------------------------------------------------
				case AudioManager.RINGER_MODE_VIBRATE:
				case AudioManager.RINGER_MODE_SILENT:
					break;
				}
			}
			catch ( Exception e )
			{
				Util.DLogL();
				e.printStackTrace();
				// Also clears m_sleepFlag, so the worker thread stops waiting after a failure.
				onCompletion ( null );
			}
		}

  	@Override
		public void onCompletion ( MediaPlayer mp ) {
  		Util.DLog ( "Sound Stop!");
  		Util.DLogL();

  		if ( m_sound != null )
  		{
  			m_sound.release();
  		}

			// -----------------------------------------------------------------------------
			// 音量を元に戻す.
			// -----------------------------------------------------------------------------
  		if ( m_musicVolume != -1 )
  		{
  			// m_context was stored at the start of playSound, before m_musicVolume could leave -1,
  			// so it is set whenever this branch runs.
  			AudioManager audioManager = (AudioManager)m_context.getSystemService(Context.AUDIO_SERVICE);
  			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_musicVolume, 0);
  		}

  		// -----------------------------------------------------------------------------
  		// wait.
  		// -----------------------------------------------------------------------------
  		m_sleepFlag = false;
		}
	}
 }
