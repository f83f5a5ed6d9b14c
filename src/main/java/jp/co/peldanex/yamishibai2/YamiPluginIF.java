/*
 * Stores and schedules records handed over from Unity as one comma-separated string, and cancels
 * the ones stored before. activateJigen first cancels the previous set, then splits the string
 * into fixed-size records. It saves the record count and every field to the default shared
 * preferences and commits them. Finally it passes the records to Jigen. inactivateJigen reads that
 * saved count back, so the two calls share state only through preferences.
 */
package jp.co.peldanex.yamishibai2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayer;

public class YamiPluginIF
{
	public static final String s_JIGEN_DATA_NUM	= "JIGEN_DATA_NUM";
	public static final	String s_STR_ARRAY		= "STR_ARRAY";

	/**
	 * Fixed order of the fields in each record; MAX is not a field, its ordinal (10) is the number
	 * of fields per record.
	 */
	enum JDP
	{
		YEAR,
		MONTH,
		DAY,

		HOUR,
		MINUTE,
		SECOND,

		TICKER_TEXT,
		TITLE_TEXT,
		SUB_TEXT,
		SOUND_NAME,

		MAX
	}

	public static void activateJigen(String a_string)
	{
		Util.DLog("@activateJigen() start");
		Util.DLog(" @a_string:" + a_string);

		// Uses the count saved by the previous call, before the code below overwrites it.
		inactivateJigen();

		Context						context			= getContext();

		SharedPreferences			sharedPref		= PreferenceManager.getDefaultSharedPreferences(context);
		// Limit -1 keeps trailing empty strings, so an empty last field still counts toward a
		// record.
		String[]					strAry			= a_string.split(",", -1);

		Util.DLog(" strAry.length" + strAry.length);

		int							strAryIdx		= 0;
		int							jigenDataNum	= 0;
		YamiJigenData[]				yjdArray		= null;

		//1件あたりJDP.MAX個の要素
		jigenDataNum = strAry.length / JDP.MAX.ordinal();
		SharedPreferences.Editor editor = sharedPref.edit();
		// Integer division: 25 fields give 2 records and the last 5 are ignored; fewer than 10
		// fields give 0 records.
		editor.putInt(s_JIGEN_DATA_NUM, jigenDataNum);

		yjdArray = new YamiJigenData[jigenDataNum];
		for(int jigenID=0; jigenID<jigenDataNum; jigenID++)
		{
			yjdArray[jigenID] = new YamiJigenData();

			Util.DLog(" strAry[" + strAryIdx + "]" + strAry[strAryIdx]);
			// parseInt throws NumberFormatException on a non-numeric field; the method then exits
			// before commit, leaving stored values unchanged although the old records were already
			// deactivated.
			yjdArray[jigenID].m_year = Integer.parseInt(strAry[strAryIdx]);
			++strAryIdx;
			yjdArray[jigenID].m_month = Integer.parseInt(strAry[strAryIdx]);
			++strAryIdx;
			yjdArray[jigenID].m_day = Integer.parseInt(strAry[strAryIdx]);
			++strAryIdx;
			yjdArray[jigenID].m_hour = Integer.parseInt(strAry[strAryIdx]);
			++strAryIdx;
			yjdArray[jigenID].m_minute = Integer.parseInt(strAry[strAryIdx]);
			++strAryIdx;
			yjdArray[jigenID].m_second = Integer.parseInt(strAry[strAryIdx]);
			++strAryIdx;
			yjdArray[jigenID].m_ticker = strAry[strAryIdx];
			++strAryIdx;
			yjdArray[jigenID].m_title = strAry[strAryIdx];
			++strAryIdx;
			yjdArray[jigenID].m_text = strAry[strAryIdx];
			++strAryIdx;
			yjdArray[jigenID].m_soundName = strAry[strAryIdx];
			++strAryIdx;

			//saveする
			editor.putInt(s_STR_ARRAY + "_year_" + jigenID, yjdArray[jigenID].m_year);
			// Keys join prefix, field name and record index, e.g. "STR_ARRAY_month_1" for the
			// second record.
			editor.putInt(s_STR_ARRAY + "_month_" + jigenID, yjdArray[jigenID].m_month);
			editor.putInt(s_STR_ARRAY + "_day_" + jigenID, yjdArray[jigenID].m_day);
			editor.putInt(s_STR_ARRAY + "_hour_" + jigenID, yjdArray[jigenID].m_hour);
			editor.putInt(s_STR_ARRAY + "_minute_" + jigenID, yjdArray[jigenID].m_minute);
			editor.putInt(s_STR_ARRAY + "_second_" + jigenID, yjdArray[jigenID].m_second);
			editor.putString(s_STR_ARRAY + "_ticker_" + jigenID, yjdArray[jigenID].m_ticker);
			editor.putString(s_STR_ARRAY + "_title_" + jigenID, yjdArray[jigenID].m_title);
			editor.putString(s_STR_ARRAY + "_text_" + jigenID, yjdArray[jigenID].m_text);
			editor.putString(s_STR_ARRAY + "_soundName_" + jigenID, yjdArray[jigenID].m_soundName);


			Util.DLogL();
			yjdArray[jigenID].DLog();

			Util.DLog(" *" + yjdArray[jigenID].m_year + ", " + yjdArray[jigenID].m_month + ", " + yjdArray[jigenID].m_day);
		}
		//保存する
		editor.commit();

		// Runs after the commit, so the saved count matches the records passed here.
		Jigen.activateJigen(context, yjdArray);

		Util.DLog("@activateJigen() end");
	}

	public static void inactivateJigen()
	{
		Util.DLog("@inactivateJigen() start");

		Context						context			= getContext();
		SharedPreferences			sharedPref		= PreferenceManager.getDefaultSharedPreferences(context);
		// -1 means no count was ever saved, and then nothing is deactivated; a saved 0 still calls
		// Jigen.
		int							jigenDataNum	= sharedPref.getInt(s_JIGEN_DATA_NUM, -1);

		if(0 <= jigenDataNum)
		{
			Jigen.inactivateJigen(context, jigenDataNum);
			Util.DLog("@inactivateJigen() end");
		}
	}

	private static Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	/**
	 * Throws NullPointerException if Unity has no current activity.
	 */
	private static Context getContext() {
		Activity activity = getActivity();
		return activity.getApplicationContext();
	}

}
