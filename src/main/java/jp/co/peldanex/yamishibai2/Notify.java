/*
 * Schedules and cancels wake-up alarms for stored notifications and keeps an on/off flag in
 * default shared preferences. activate saves the flag and registers one AlarmManager alarm per
 * future entry, using the entry's array index as its id. The variant taking only a context
 * rebuilds entries from the preference keys that NotifyPlugin writes, so alarms can be registered
 * again. inactivate clears the flag and cancels ids 0 to n-1. Set and cancel both build their
 * PendingIntent through getPendingAlarmIntent, so the intent and data URI match between them, and
 * NotifyAlarmReceiver reads the id back to load the entry.
 */
package jp.co.peldanex.yamishibai2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.TimeZone;

public class Notify {
	
	/**
	 * Preference key of the boolean that OnBootReceiver checks before re-registering alarms.
	 */
	private final static String s_USE_NOTIFY_FLAG = "USE_JIGEN_FLAG";		//!< 通知使用フラグ
	
	
	public static void activate(Context a_context, NotifyData[] a_notifyDataArray) {
		
		// The flag is written before the alarms are set, so it stays true even if no entry lies in
		// the future.
		setUseNotifyFlag(a_context, true);
		
		setAlarms(a_context, a_notifyDataArray);
		
	}
	
	public static void activate(Context a_context) {
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(a_context);
		
		// A missing count reads as -1; both -1 and 0 fail the check below and nothing is
		// registered.
		int notifyDataNum = sharedPref.getInt(NotifyPlugin.s_NOTIFY_DATA_NUM, -1);
		
		if (notifyDataNum > 0) {
			// 再度登録.
			NotifyData[] notifyDataArray = new NotifyData[notifyDataNum];
			
			for(int id=0; id < notifyDataNum; id++) {
				notifyDataArray[id] = new NotifyData();
				
				// Missing keys fall back to 0 or an empty string; a month of 0 becomes -1 in
				// setAlarms, which Calendar rolls back into the previous year.
				notifyDataArray[id].m_year   = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_year_"+id, 0);
				notifyDataArray[id].m_month  = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_month_"+id, 0);
				notifyDataArray[id].m_day    = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_day_"+id, 0);
				notifyDataArray[id].m_hour   = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_hour_"+id, 0);
				notifyDataArray[id].m_minute = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_minute_"+id, 0);
				notifyDataArray[id].m_second = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_second_"+id, 0);
				
				notifyDataArray[id].m_ticker   = sharedPref.getString(NotifyPlugin.s_STR_ARRAY+"_ticker_"+id, "");
				notifyDataArray[id].m_title    = sharedPref.getString(NotifyPlugin.s_STR_ARRAY+"_title_"+id, "");
				notifyDataArray[id].m_text     = sharedPref.getString(NotifyPlugin.s_STR_ARRAY+"_text_"+id, "");
				notifyDataArray[id].m_soundName = sharedPref.getString(NotifyPlugin.s_STR_ARRAY+"_soundName_"+id, "");
			}
			activate(a_context, notifyDataArray);
		}
		
	}
	
	public static void inactivate(Context a_context, int a_notifyDataNum) {
		
		setUseNotifyFlag(a_context, false);
		
		unsetAlarms(a_context, a_notifyDataNum);
	}
	
	//! 設定情報取得
	public static boolean getUseNotifyFlag(Context a_context) {
		
		// Defaults to false when activate has never run.
		return PreferenceManager.getDefaultSharedPreferences(a_context).getBoolean(s_USE_NOTIFY_FLAG, false);
	}
	
	//! 設定情報保存
	public static void setUseNotifyFlag(Context a_context, boolean a_useNotifyFlag) {
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(a_context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(s_USE_NOTIFY_FLAG, a_useNotifyFlag);
		
		// commit writes synchronously, so the flag is on disk before any alarm can fire or the
		// device can reboot.
		editor.commit();
	}
	
	// 通知
	public static NotifyData getNotifyData(Context a_context, int a_notifyID) {
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(a_context);
		NotifyData notifyData = new NotifyData();
		notifyData.m_year   = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_year_"+a_notifyID, 0);
		notifyData.m_month  = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_month_"+a_notifyID, 0);
		notifyData.m_day    = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_day_"+a_notifyID, 0);
		notifyData.m_hour   = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_hour_"+a_notifyID, 0);
		notifyData.m_minute = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_minute_"+a_notifyID, 0);
		notifyData.m_second = sharedPref.getInt(NotifyPlugin.s_STR_ARRAY+"_second_"+a_notifyID, 0);
		
		notifyData.m_ticker   = sharedPref.getString(NotifyPlugin.s_STR_ARRAY+"_ticker_"+a_notifyID, "");
		notifyData.m_title    = sharedPref.getString(NotifyPlugin.s_STR_ARRAY+"_title_"+a_notifyID, "");
		notifyData.m_text     = sharedPref.getString(NotifyPlugin.s_STR_ARRAY+"_text_"+a_notifyID, "");
		notifyData.m_soundName = sharedPref.getString(NotifyPlugin.s_STR_ARRAY+"_soundName_"+a_notifyID, "");
		
		return notifyData;
	}
	
	//! アラームセット.
	protected static void setAlarms(Context a_context, NotifyData[] a_NotifyDataArray) {
		
		AlarmManager alarmManager = (AlarmManager) a_context.getSystemService(Context.ALARM_SERVICE);
		
		// 日本時間のカレンダーインスタンス生成.
		Calendar calendarNow = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		// One clone is reused for every entry; set does not touch milliseconds, so each trigger
		// time keeps the current millisecond part.
		Calendar calendar = (Calendar)calendarNow.clone();
		
		int notifyDataNum = a_NotifyDataArray.length;
		for(int id=0; id<notifyDataNum; id++) {
			// Calendarの月は0始まりなので1減算.
			NotifyData notifyData = a_NotifyDataArray[id];
			int year   = notifyData.m_year;
			// Stored months are 1-based, so 12 becomes Calendar month 11, which is December.
			int month  = notifyData.m_month-1;
			int day    = notifyData.m_day;
			int hour   = notifyData.m_hour;
			int minute = notifyData.m_minute;
			int second = notifyData.m_second;
			
			calendar.set(year, month, day, hour, minute, second);
			
			// A time equal to now still counts; past entries are skipped but keep their index, so
			// ids stay tied to positions in the stored list.
			if (calendarNow.getTimeInMillis() <= calendar.getTimeInMillis()) {
				// 現在の時刻より後を指定していた場合のみ、アラームをセット.
				setAlarm(a_context, alarmManager, calendar, id);
			}
		}
		
	}
	
	//! アラームセット（単体）
	protected static void setAlarm(Context a_context, AlarmManager a_alarmManager, Calendar a_calendar, int a_notifyID) {
		
		// この通知のIDを引数にNotifyAlarmReceiverを呼び出すPendingIntentを生成.
		PendingIntent mSender = getPendingAlarmIntent(a_context, a_notifyID);
		
		// AlarmManagerにPendingIntentを登録.
		long triggerAtMills = a_calendar.getTimeInMillis();
		
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device if it is asleep.
		a_alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMills, mSender);
		
	}
	
	protected static PendingIntent getPendingAlarmIntent(Context context, int a_notifyID) {
		
		// アラームが呼び出すレシーバー(NotifyAlarmReceiver)を指定したインテントを生成.
		Intent intent = new Intent(context, NotifyAlarmReceiver.class);
		
		// The receiver reads this extra and treats a missing value, read as -1, as no alarm.
		intent.putExtra("jigenID", a_notifyID);// 通知のIDの渡し方
		
		// 通知ごとに異なるuriを設定し、PendingIntentを区別する.
		StringBuffer buffer = new StringBuffer("yami://");
		buffer.append("jigenID");
		buffer.append(Integer.toString(a_notifyID));
		Uri uri = Uri.parse(buffer.toString());
		
		intent.setData(uri);
		
		// PendingIntentを生成.PendingIntent：即時実行でない、何かのタイミングで実行される意図
		PendingIntent mSender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before this one is
		// returned.
		return mSender;
	}
	
	//! アラーム設定解除
	protected static void unsetAlarms(Context a_context, int a_notifyDataNum) {
		
		AlarmManager alarmManager = (AlarmManager) a_context.getSystemService(Context.ALARM_SERVICE);
		
		// Cancels every id from 0 to the given count minus 1, the same indices setAlarms used,
		// whether or not each alarm was set.
		for(int jigenIdx=0; jigenIdx<a_notifyDataNum; jigenIdx++) {
			unsetAlarm(a_context, alarmManager, jigenIdx);
		}
		
	}
	
	//! アラーム設定解除（単体）
	protected static void unsetAlarm(Context a_context, AlarmManager a_alarmManager, int a_notifyID) {
		
		PendingIntent mSender = getPendingAlarmIntent(a_context, a_notifyID);
		
		a_alarmManager.cancel(mSender);
		
	}
	
}
