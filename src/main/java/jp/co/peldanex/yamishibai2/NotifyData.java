/*
 * Holds one scheduled notification: a date and time with a 1-based month, plus ticker, title, body
 * text and a sound asset name; the no-argument constructor fills zeros and empty strings.
 */
package jp.co.peldanex.yamishibai2;

public class NotifyData {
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
	
	public NotifyData(int a_year, int a_month, int a_day, int a_hour, int a_minute, int a_second, String a_ticker, String a_title, String a_text, String a_soundName) {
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
	
	public NotifyData() {
		this(0, 0, 0, 0, 0, 0, "", "", "", "");
	}
}
