/*
 * Handles a fired alarm by waking the screen, posting a notification built from the stored entry
 * whose id came in the intent, and playing that entry's sound asset. onReceive runs this work on a
 * new thread and keeps the thread alive, polling once a second, while ThreadData's m_sleepFlag is
 * true. playSound sets the flag when playback starts, and onCompletion clears it after releasing
 * the player and restoring the music volume. Tapping the notification opens the Unity player
 * activity of the package named in NotifyPlugin.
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

public class NotifyAlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Every alarm posts under this same id, so a new notification replaces one still on screen.
	 */
	private static final int s_NOTIFY_ID = 123;
	
	//! プラグインとして動かすかどうかのフラグ
	private static final boolean s_isPlugin = true;
	
	@Override
	public void onReceive(final Context a_context, final Intent a_intent) {
		// サウンド再生が終わるまでスレッドを維持する.
		new Thread(new Runnable(){
			@Override
			public void run() {
				ThreadData threadData = new ThreadData();
				threadData.onAlarm(a_context, a_intent);
				// If no sound started, the flag is already false and the thread ends at once.
				while(threadData.m_sleepFlag) {
					try {
						Thread.sleep(1000);
					} catch(Exception e) {
					}
				}
			}		
		}).start();
	}
	
	class ThreadData implements MediaPlayer.OnCompletionListener{
		public Context m_context;
		public MediaPlayer m_sound;
		public int m_musicVolume;
		/**
		 * Volatile because it is set and cleared by playback callbacks but read by the polling
		 * thread.
		 */
		public volatile boolean m_sleepFlag;
		
		public ThreadData() {
			m_context = null;
			m_sound = null;
			// -1 marks that the volume was never changed, so onCompletion leaves it alone.
			m_musicVolume = -1;
			m_sleepFlag = false;
		}
		
		public void onAlarm(Context a_context, Intent a_intent) {
			
			int jigenID = a_intent.getIntExtra("jigenID", -1);// 取り出す.
			// A missing extra reads as -1 and the alarm is ignored.
			if (0 <= jigenID) {
				
				wakeUpScreen(a_context);
				
				if (s_isPlugin) {
					
					String packageName = NotifyPlugin.s_PACKAGE_NAME;
					Bitmap largeBitmap = null;
					Intent intent = new Intent();
					intent.setClassName(packageName, "com.unity3d.player.UnityPlayerActivity");
					// Opens the Unity activity by explicit class name when the notification is
					// tapped.
					PendingIntent pendingIntent =  PendingIntent.getActivity(a_context, 0, intent, 0);
					
					// Left null so the notification has no sound; the entry's sound is played
					// separately by playSound.
					Uri soundUri = null;
					
					{
						int notifyID = s_NOTIFY_ID;
						
						{
							NotifyData jigenData = Notify.getNotifyData(a_context, jigenID);
							
							String title = jigenData.m_title;
							String text  = jigenData.m_text;
							String ticker  = jigenData.m_ticker;
							String soundName = jigenData.m_soundName;
							
							int iconResourceID = R.drawable.app_icon;
							
							notify(a_context, notifyID, title, text, ticker, iconResourceID, largeBitmap, pendingIntent, soundUri);
							playSound(a_context, soundName);
						}
					}
				}
			}
		}
		
		protected void wakeUpScreen(Context a_context) {
			PowerManager powerManager = (PowerManager)a_context.getSystemService(Context.POWER_SERVICE);
			
			final PowerManager.WakeLock wakelock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "My Tag");
			// The lock releases itself after 20 seconds; ON_AFTER_RELEASE keeps the screen on a
			// little longer once it is released.
			wakelock.acquire(20*1000);// 20秒でタイムアウト
		}
		
		private void notify(Context context, int id, String title, String text, String tickerText, int smallIconResId, Bitmap largeBitmap, 
															PendingIntent pendingIntent, Uri soundUri) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			if(null != title){
				builder.setContentTitle(title);
			}
			if(null != text){
				builder.setContentText(text);
			}
			if(null != tickerText){
				builder.setTicker(tickerText);
			}
			// When no intent is given, an empty one is used as the content intent.
			builder.setContentIntent((null != pendingIntent)? pendingIntent: PendingIntent.getActivity(context, 0, new Intent(), 0));
			if(null != largeBitmap){
				builder.setLargeIcon(largeBitmap);
			}
			if(null != soundUri){
				builder.setSound(soundUri);
			}
			builder.setSmallIcon(smallIconResId);
			// The first value is a 1000 ms delay, then three 700 ms buzzes separated by 250 ms
			// pauses.
			builder.setVibrate(new long[] {1000, 700, 250, 700, 250, 700, 250});
			// The LED blinks 200 ms on and 1000 ms off.
			builder.setLights(0xffff00aa, 200, 1000);
			builder.setAutoCancel(true);
			// No default vibration or lights, which would take the place of the custom ones above.
			builder.setDefaults(0);
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(id, builder.build());
		}
		
		//! サウンドの再生
		protected void playSound(Context a_context, String a_soundFileName) {
			try {
				m_context = a_context;
				
				AudioManager am = (AudioManager) a_context.getSystemService(Context.AUDIO_SERVICE);
				int ringerMode = am.getRingerMode();
				// Sound is only played in normal ringer mode; in silent or vibrate mode nothing
				// plays and the volume is untouched.
				if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
					m_musicVolume  = am.getStreamVolume(AudioManager.STREAM_MUSIC);
					int maxVolume  = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					
					// 音量が最大の半分未満なら半分まで上げる
					int setVolume = m_musicVolume;
					// For example, with a maximum of 15 and a current volume of 4, the volume is
					// raised to 15/2 = 7; a volume of 7 or more is kept.
					if (m_musicVolume < maxVolume/2) {
						setVolume = maxVolume/2;
					}
					am.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);
					
					m_sound = new MediaPlayer();
					if (m_sound != null) {
						// The name is an asset path; a missing asset throws and falls into the
						// catch below.
						AssetFileDescriptor afd = a_context.getAssets().openFd(a_soundFileName);
						m_sound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
						m_sound.prepare();
						if (ringerMode != AudioManager.RINGER_MODE_NORMAL) {
							m_sound.setVolume(0, 0);
						}
						
						// The flag is set before start so the polling thread waits for the
						// completion callback.
						m_sleepFlag = true;
						m_sound.setOnCompletionListener(this);
						m_sound.start();
						
					} else {
						onCompletion(null);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Restores any volume already changed and clears the flag, so the worker thread
				// does not wait forever after a failure.
				onCompletion(null);
			}
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (m_sound != null) {
				m_sound.release();
			}
			// 元の音量に戻す
			if (m_musicVolume != -1) {
				AudioManager am = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
				// Puts back the music volume saved in playSound.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, m_musicVolume, 0);
			}
			m_sleepFlag = false;
		}
	}
}
