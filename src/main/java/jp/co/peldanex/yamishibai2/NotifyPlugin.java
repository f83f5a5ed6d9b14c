/*
 * Takes a single comma-separated string holding ten fields per notification, in the order listed
 * by JDP. activate first cancels whatever was registered before. It then parses the records, saves
 * them and their count in default shared preferences under the keys Notify reads later, and hands
 * them to Notify for scheduling. inactivate uses the saved count to cancel that many alarms. Both
 * use the application context of the current Unity activity.
 */
package jp.co.peldanex.yamishibai2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.unity3d.player.UnityPlayer;

public class NotifyPlugin {
	
	public final static String s_NOTIFY_DATA_NUM = "JIGEN_DATA_NUM";     //!< 公開されている通知データの数を保持するためのアクセスキー
	/**
	 * Prefix of per-entry keys, built as prefix plus _field_ plus the index, for example
	 * STR_ARRAY_title_2.
	 */
	public final static String s_STR_ARRAY       = "STR_ARRAY";          //!< 通知データを保持するためのアクセスキーリテラル

	public final static String s_PACKAGE_NAME    = "jp.co.peldanex.yamishibai2"; //!< アンドロイドアプリのパッケージ名
	
	//! 通知データ説明構造体
	enum JDP {
		YEAR        ,  // 年
		MONTH       ,  // 月
		DAY         ,  // 日
		HOUR        ,  // 時
		MINUTE      ,  // 分
		SECOND      ,  // 秒
		TICKER_TEXT ,  // 表示テキスト
		TITLE_TEXT  ,  // 通知タイトル
		SUB_TEXT    ,  // 通知サブタイトル
		SOUND_NAME  ,  // サウンド
		
		/**
		 * Its ordinal, 10, is the number of fields in each record.
		 */
		MAX         ,  // データ数
	}
	
	//! 通知データ活性化
	public static void activate(String a_string) {
		
		// 念のため無効化
		inactivate();
		
		Context context = getContext();
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The limit of -1 keeps trailing empty fields, so an empty sound name at the end is still
		// counted; text fields cannot hold commas, since each comma starts a new field.
		String[] strAry = a_string.split(",", -1);
		int strAryIdx = 0;
		// Leftover fields are dropped: 25 fields give 2 records and the last 5 are ignored, while
		// an empty string gives 1 field and 0 records.
		int notifyDataNum = strAry.length / JDP.MAX.ordinal();
		
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(s_NOTIFY_DATA_NUM, notifyDataNum);
		
		NotifyData[] notifyData = new NotifyData[notifyDataNum];
		
		for (int id=0; id <notifyDataNum; id++) {
			notifyData[id] = new NotifyData();
			// A non-numeric date field throws here before commit, so nothing new is saved,
			// although the earlier alarms were already cancelled.
			notifyData[id].m_year   = Integer.parseInt(strAry[strAryIdx]); strAryIdx++;
			notifyData[id].m_month  = Integer.parseInt(strAry[strAryIdx]); strAryIdx++;
			notifyData[id].m_day    = Integer.parseInt(strAry[strAryIdx]); strAryIdx++;
			notifyData[id].m_hour   = Integer.parseInt(strAry[strAryIdx]); strAryIdx++;
			notifyData[id].m_minute = Integer.parseInt(strAry[strAryIdx]); strAryIdx++;
			notifyData[id].m_second = Integer.parseInt(strAry[strAryIdx]); strAryIdx++;
			
			notifyData[id].m_ticker   = strAry[strAryIdx]; strAryIdx++;
			notifyData[id].m_title    = strAry[strAryIdx]; strAryIdx++;
			notifyData[id].m_text     = strAry[strAryIdx]; strAryIdx++;
			notifyData[id].m_soundName = strAry[strAryIdx]; strAryIdx++;
			
			// 端末再起動時の再登録用にデータを保存しておく
			editor.putInt   (s_STR_ARRAY+"_year_"+id, notifyData[id].m_year);
			editor.putInt   (s_STR_ARRAY+"_month_"+id, notifyData[id].m_month);
			editor.putInt   (s_STR_ARRAY+"_day_"+id, notifyData[id].m_day);
			editor.putInt   (s_STR_ARRAY+"_hour_"+id, notifyData[id].m_hour);
			editor.putInt   (s_STR_ARRAY+"_minute_"+id, notifyData[id].m_minute);
			editor.putInt   (s_STR_ARRAY+"_second_"+id, notifyData[id].m_second);
			editor.putString(s_STR_ARRAY+"_ticker_"+id, notifyData[id].m_ticker);
			editor.putString(s_STR_ARRAY+"_title_"+id, notifyData[id].m_title);
			editor.putString(s_STR_ARRAY+"_text_"+id, notifyData[id].m_text);
			editor.putString(s_STR_ARRAY+"_soundName_"+id, notifyData[id].m_soundName);
		}
		
		// Data and count are committed before scheduling, so re-registration after reboot sees the
		// same entries.
		editor.commit();
		
		Notify.activate(context, notifyData);
		
	}
	
	//! 通知データ非活性化
	public static void inactivate() {
		Context context = getContext();
		
		int notifyDataNum = PreferenceManager.getDefaultSharedPreferences(context).getInt(s_NOTIFY_DATA_NUM, -1);
		// A count of -1 means nothing was ever saved; 0 still turns the flag off.
		if (0 <= notifyDataNum) {
			Notify.inactivate(context, notifyDataNum);
		}
		
	}

	//! アクティビティ取得
	private static Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	//! コンテキスト取得
	private static Context getContext() {
		Activity activity = getActivity();
		// The application context outlives the activity, which matters because AlarmManager and
		// preferences are used from it.
		return activity.getApplicationContext();
	}
}
