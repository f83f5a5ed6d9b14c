/*
 * Plain holder for one timed entry: a date and time with a 1-based month, since setAlarms
 * subtracts one, plus the notification ticker, title and text and the name of a sound file in
 * assets. Jigen fills the public fields straight from preferences.
 */
package jp.co.peldanex.yamishibai2;

public class YamiJigenData {
	// -----------------------------------------------------------------------------
	// メンバ変数.
	// -----------------------------------------------------------------------------
	public int m_year;
	public int m_month;
	public int m_day;
	public int m_hour;
	public int m_minute;
	public int m_second;

	public String m_ticker;
	public String m_title;
	public String m_text;

	public String m_soundName;

	// -----------------------------------------------------------------------------
	// コンストラクタ.
	// -----------------------------------------------------------------------------
	public YamiJigenData(
		int a_year,
		int a_month,
		int a_day,
		int a_hour,
		int a_minute,
		int a_second,

		String a_ticker,
		String a_title,
		String a_text,
		String a_soundName)
	{
		// -----------------------------------------------------------------------------
		// 各メンバ変数を代入.
		// -----------------------------------------------------------------------------
		m_year   = a_year;
		m_month  = a_month;
		m_day    = a_day;
		m_hour   = a_hour;
		m_minute = a_minute;
		m_second = a_second;

		m_ticker    = a_ticker;
		m_title     = a_title;
		m_text      = a_text;
		m_soundName = a_soundName;
	}

	/**
	 * Zeros and empty strings, the same defaults Jigen uses for missing preference keys, so a
	 * blank entry matches one read back with nothing stored.
	 */
	public YamiJigenData()
	{
		this ( 0, 0, 0, 0, 0, 0, "", "", "", "");
	}

	/**
	 * Writes nothing, since every Util log method is empty.
	 */
	public void DLog()
	{
		Util.DLog ( "YamiJigenData:");
		Util.DLog ( " year     :" + m_year  );
		Util.DLog ( " month    :" + m_month );
		Util.DLog ( " day      :" + m_day   );
		Util.DLog ( " hour     :" + m_hour  );
		Util.DLog ( " minute   :" + m_minute);
		Util.DLog ( " second   :" + m_second);
		Util.DLog ( " ticker   :" + m_ticker);
		Util.DLog ( " title    :" + m_title );
		Util.DLog ( " text     :" + m_text  );
		Util.DLog ( " soundName:" + m_soundName );
	}
}
