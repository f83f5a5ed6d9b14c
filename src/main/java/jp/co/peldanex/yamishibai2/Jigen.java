/*
 * Schedules and cancels timed alarms, one per numbered entry, and keeps an on/off flag and the
 * entry data in the default shared preferences. activateJigen sets the flag and passes each
 * YamiJigenData to setAlarms, which skips times already past and hands the rest to setAlarm; the
 * overload without an array first rebuilds that array from preferences. Each alarm is a broadcast
 * PendingIntent to YamiAlarmReceiver built by getPendingAlarmIntent, and inactivateJigen cancels
 * IDs 0 to n-1 by building the same PendingIntent again, so the ID an alarm was set with is what
 * finds it later. The receiver reads its entry back through getYamiJigenData.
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

public class Jigen {
	// -----------------------------------------------------------------------------
	// 定数.
	// -----------------------------------------------------------------------------
	private static final String s_USE_JIGEN_FLAG = "USE_JIGEN_FLAG";

	// -----------------------------------------------------------------------------
	// activateJigen(各アラームを有効にする).
	// -----------------------------------------------------------------------------
	public static void activateJigen ( Context a_context, YamiJigenData[] a_yjdArray)
	{
		// The flag is set before scheduling, so getUseJigenFlag reports true even when every entry
		// is in the past and no alarm is scheduled; an empty array likewise leaves the flag set
		// with nothing scheduled.
		Util.DLog ( "@activateJigen() start");

		// -----------------------------------------------------------------------------
		// 時限フラグを立てる.
		// -----------------------------------------------------------------------------
		setUseJigenFlag ( a_context, true);

		// -----------------------------------------------------------------------------
		// 各アラームを設定する.
		// -----------------------------------------------------------------------------
		setAlarms ( a_context, a_yjdArray);

		Util.DLog ( "@activateJigen() end");
	}

	/**
	 * Rebuilds the entries from preferences and forwards them to the array overload. Entry i is
	 * stored under keys ending in its index, for example STR_ARRAY_hour_2 for the hour of entry 2,
	 * and an absent key yields 0 or the empty string.
	 */
	public static void activateJigen ( Context a_context)
	{
		Util.DLog ( "@activateJigen() start");

		// -----------------------------------------------------------------------------
		// セーブデータから、時限データを復元する.
		// -----------------------------------------------------------------------------
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences ( a_context);
		int jigenDataNum = pref.getInt ( "JIGEN_DATA_NUM", -1 );
		// A missing count returns early and leaves both the flag and the alarms untouched, while a
		// stored count of 0 goes on and sets the flag with no alarms.
		if ( jigenDataNum < 0 )
		{
			// -----------------------------------------------------------------------------
			// jigenDataNumが未設定の場合は、何もせずに抜ける.
			// -----------------------------------------------------------------------------
			return;
		}
		YamiJigenData[] yjdArray = new YamiJigenData[jigenDataNum];
		for ( int jigenID = 0; jigenID < jigenDataNum; jigenID++ )
		{
			yjdArray[jigenID] = new YamiJigenData();
			yjdArray[jigenID].m_year   = pref.getInt ( "STR_ARRAY_year_"   + jigenID, 0);
			yjdArray[jigenID].m_month  = pref.getInt ( "STR_ARRAY_month_"  + jigenID, 0);
			yjdArray[jigenID].m_day    = pref.getInt ( "STR_ARRAY_day_"    + jigenID, 0);
			yjdArray[jigenID].m_hour   = pref.getInt ( "STR_ARRAY_hour_"   + jigenID, 0);
			yjdArray[jigenID].m_minute = pref.getInt ( "STR_ARRAY_minute_" + jigenID, 0);
			yjdArray[jigenID].m_second = pref.getInt ( "STR_ARRAY_second_" + jigenID, 0);

			yjdArray[jigenID].m_ticker    = pref.getString ( "STR_ARRAY_ticker_"    + jigenID, "");
			yjdArray[jigenID].m_title     = pref.getString ( "STR_ARRAY_title_"     + jigenID, "");
			yjdArray[jigenID].m_text      = pref.getString ( "STR_ARRAY_text_"      + jigenID, "");
			yjdArray[jigenID].m_soundName = pref.getString ( "STR_ARRAY_soundName_" + jigenID, "");
		}


		// -----------------------------------------------------------------------------
		// 各アラームを設定する.
		// -----------------------------------------------------------------------------
		activateJigen ( a_context, yjdArray);

		Util.DLog ( "@activateJigen() end");
	}

	// -----------------------------------------------------------------------------
	// inactivateJigen(各アラームを無効にする).
	// -----------------------------------------------------------------------------
	public static void inactivateJigen ( Context a_context, int a_jigenDataNum)
	{
		// Clears the flag first, then cancels IDs 0 through a_jigenDataNum-1; the count comes from
		// the caller, so an alarm set under an ID at or above it stays scheduled, and a count of 0
		// or less cancels nothing.
		Util.DLogL();

		// -----------------------------------------------------------------------------
		// 時限フラグを設定する.
		// -----------------------------------------------------------------------------
		setUseJigenFlag ( a_context, false);

		// -----------------------------------------------------------------------------
		// 各アラームを解除する.
		// -----------------------------------------------------------------------------
		Util.DLog ( "↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓");
		unsetAlarms ( a_context, a_jigenDataNum);
		Util.DLog ( "↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑");
	}

	// -----------------------------------------------------------------------------
	// 時限フラグを取得する.
	// -----------------------------------------------------------------------------
	public static boolean getUseJigenFlag ( Context a_context )
	{
		// -----------------------------------------------------------------------------
		// データを復元する.
		// -----------------------------------------------------------------------------
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences ( a_context);

		// Defaults to false when the flag has never been written.
		return pref.getBoolean ( s_USE_JIGEN_FLAG, false);
	}

	// -----------------------------------------------------------------------------
	// 時限フラグを設定する.
	// -----------------------------------------------------------------------------
	public static void setUseJigenFlag ( Context a_context, boolean a_useJigenFlag )
	{
		// -----------------------------------------------------------------------------
		// データを保存する.
		// -----------------------------------------------------------------------------
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences ( a_context);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean ( s_USE_JIGEN_FLAG, a_useJigenFlag);
		editor.commit();
	}

	// -----------------------------------------------------------------------------
	// 時限データを取得する.
	// -----------------------------------------------------------------------------
	public static YamiJigenData getYamiJigenData ( Context a_context, int a_jigenID )
	{
		// Reads one entry by index with the same keys and defaults as the no-array activateJigen;
		// an index with nothing stored gives an entry of zeros and empty strings rather than null.
		Util.DLogL();

		// -----------------------------------------------------------------------------
		// データを復元する.
		// -----------------------------------------------------------------------------
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences ( a_context);
		YamiJigenData yjd = new YamiJigenData();

		yjd.m_year   = pref.getInt ( "STR_ARRAY_year_"   + a_jigenID, 0);
		yjd.m_month  = pref.getInt ( "STR_ARRAY_month_"  + a_jigenID, 0);
		yjd.m_day    = pref.getInt ( "STR_ARRAY_day_"    + a_jigenID, 0);
		yjd.m_hour   = pref.getInt ( "STR_ARRAY_hour_"   + a_jigenID, 0);
		yjd.m_minute = pref.getInt ( "STR_ARRAY_minute_" + a_jigenID, 0);
		yjd.m_second = pref.getInt ( "STR_ARRAY_second_" + a_jigenID, 0);

		yjd.m_ticker    = pref.getString ( "STR_ARRAY_ticker_"    + a_jigenID, "");
		yjd.m_title     = pref.getString ( "STR_ARRAY_title_"     + a_jigenID, "");
		yjd.m_text      = pref.getString ( "STR_ARRAY_text_"      + a_jigenID, "");
		yjd.m_soundName = pref.getString ( "STR_ARRAY_soundName_" + a_jigenID, "");

		Util.DLogL ( "yjd.m_soundName:" + yjd.m_soundName);

		yjd.DLog();

		return yjd;
	}

	// -----------------------------------------------------------------------------
	// 時限アラームをセットする.
	// -----------------------------------------------------------------------------
	protected static void setAlarms ( Context a_context, YamiJigenData[] a_yjdArray )
	{
		Util.DLogL();
		Util.DLog ( "@setAlarms() start");

		// -----------------------------------------------------------------------------
		// システムサービスを取得する.
		// -----------------------------------------------------------------------------
		AlarmManager alarmManager = (AlarmManager)a_context.getSystemService ( Context.ALARM_SERVICE );


		// -----------------------------------------------------------------------------
		// 現在の日時を取得する.
		// -----------------------------------------------------------------------------
		Calendar calendarNow = Calendar.getInstance ( TimeZone.getTimeZone ( "Asia/Tokyo") );
		// One Calendar copy is reused for every entry: set overwrites year, month, day, hour,
		// minute and second each time, and setAlarm reads the milliseconds at once, so later
		// iterations do not change an alarm already set. calendarNow stays fixed as the reference
		// for the past check.
		Calendar calendar = (Calendar)calendarNow.clone();

		// -----------------------------------------------------------------------------
		// 各日時ごとに、アラームをセットする.
		// -----------------------------------------------------------------------------
		int jigenDataNum = a_yjdArray.length;
		for ( int jigenID = 0; jigenID < jigenDataNum; jigenID++ )
		{
			YamiJigenData yjd = a_yjdArray[jigenID];
			int year   = yjd.m_year;
			int month  = yjd.m_month;
			int day    = yjd.m_day;
			int hour   = yjd.m_hour;
			int minute = yjd.m_minute;
			int second = yjd.m_second;
			// Stored months run from 1 to 12 while Calendar counts from 0, hence month-1: a stored
			// 12 becomes 11, Calendar.DECEMBER. Calendar is lenient by default, so out-of-range
			// values roll over, for example day 32 of month 1 lands on the first day of the next
			// month.
			calendar.set ( year, month-1, day, hour, minute, second );

			Util.DLog ( "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ calendarNow:" + calendarNow.getTimeInMillis());
			Util.DLog ( "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ calendar   :" + calendar.getTimeInMillis());
			Util.DLog ( "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ diff:" + ( calendar.getTimeInMillis() - calendarNow.getTimeInMillis()));
			// Only a time strictly earlier than now is skipped; a time equal to now is still
			// scheduled. The array index is the alarm ID, so skipped entries leave gaps in the IDs
			// rather than shifting later ones.
			if ( calendarNow.getTimeInMillis() > calendar.getTimeInMillis() )
			{
				// 過去の日時はアラームをセットしない.
				Util.DLog ( "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ continue");
			}
			else
			{
				setAlarm ( a_context, alarmManager, calendar, jigenID );
			}
		}

		Util.DLog ( "@setAlarms() end");
		Util.DLogL();
	}


	// -----------------------------------------------------------------------------
	// アラームをセットする(指定日時に実行するPendingIntentをセットする).
	// -----------------------------------------------------------------------------
	protected static void setAlarm ( Context a_context, AlarmManager a_alarmManager, Calendar a_calendar, int a_jigenID )
	{
		Util.DLogL();
		Util.DLog ( "@setAlarm() start jigenID:" + a_jigenID);

		// Setting the same ID again replaces the earlier alarm, since AlarmManager.set replaces
		// any alarm whose PendingIntent matches.
		PendingIntent mSender = getPendingAlarmIntent ( a_context, a_jigenID );
		{
			Util.DLog ( " time:" + a_calendar.get ( Calendar.YEAR ) + "_" + (a_calendar.get ( Calendar.MONTH ) + 1 ) + "_" + a_calendar.get ( Calendar.DAY_OF_MONTH ) +
				"_" + a_calendar.get(Calendar.HOUR_OF_DAY) + "_" + a_calendar.get ( Calendar.MINUTE ) + "_" + a_calendar.get ( Calendar.SECOND ) );

			// -----------------------------------------------------------------------------
			// アラームを設定する.
			// -----------------------------------------------------------------------------
			Util.DLog ( " getTimeInMillis() ret:" + a_calendar.getTimeInMillis() + ".");
			long triggerAtMills = a_calendar.getTimeInMillis();
			// RTC_WAKEUP takes wall-clock milliseconds since the epoch and wakes the device at
			// that time; the calendar's time zone only mattered when its fields were turned into
			// that number.
			a_alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMills, mSender);
		}

		Util.DLog ( "@setAlarm() end");
		Util.DLogL ( "end");
	}

	// -----------------------------------------------------------------------------
	// アラーム用のPendingIntentを取得する
	// -----------------------------------------------------------------------------
	protected static PendingIntent getPendingAlarmIntent ( Context context, int a_jigenID)
	{
		// The intent is explicit to YamiAlarmReceiver and carries the ID twice: as the jigenID
		// extra the receiver reads, and inside the data URI.
		Intent intent = new Intent(context, YamiAlarmReceiver.class);
		// -----------------------------------------------------------------------------
		// パラメータに時限ID.
		// -----------------------------------------------------------------------------
		intent.putExtra ( "jigenID", a_jigenID );
		StringBuffer sb = new StringBuffer();
		sb.append ( "yami://jigenID" );
		sb.append ( Integer.toString ( a_jigenID ) );
		Uri uri = Uri.parse(sb.toString());
		Util.DLog ( " uri:" + uri.toString());
		intent.setData(uri);
		// AlarmManager matches alarms by intent equality, so the new PendingIntent built here for
		// an ID also lets unsetAlarm cancel the alarm set earlier under that ID.
		PendingIntent mSender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Util.DLog ( "getPendingAlarmIntent:");
		Util.DLog ( " context:" + context );
		Util.DLog ( " intent :" + intent  );

		return mSender;
	}

	// -----------------------------------------------------------------------------
	// 時限アラームを全てunsetする.
	// -----------------------------------------------------------------------------
	protected static void unsetAlarms ( Context a_context, int a_jigenDataNum )
	{
		// Cancelling an ID that has no alarm has no effect, so the loop can walk the whole range
		// without knowing which entries were scheduled.
		Util.DLogL();

		// -----------------------------------------------------------------------------
		// アラームを取得する.
		// -----------------------------------------------------------------------------
		AlarmManager alarmManager = (AlarmManager)a_context.getSystemService ( Context.ALARM_SERVICE );

		// -----------------------------------------------------------------------------
		// 全てのアラームを解除する.
		// -----------------------------------------------------------------------------
		for ( int jigenIdx = 0; jigenIdx < a_jigenDataNum; jigenIdx++ )
		{
			unsetAlarm ( a_context, alarmManager, jigenIdx );
		}

		Util.DLogL();
	}

	protected static void unsetAlarm ( Context a_context, AlarmManager a_alarmManager, int a_jigenID )
	{

		Util.DLog ( " ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ unsetAlarm");
		Util.DLogL();

		// -----------------------------------------------------------------------------
		// アラームを解除する.
		// -----------------------------------------------------------------------------
		PendingIntent mSender = getPendingAlarmIntent ( a_context, a_jigenID );
		a_alarmManager.cancel ( mSender );

		Util.DLogL ( "end");
		Util.DLog ( " ↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑");
	}
}
