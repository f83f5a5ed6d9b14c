/*
 * Logging helpers whose bodies are empty, so every DLog and DLogL call across the program does
 * nothing; isDebug just returns the compile-time constant false.
 */
package jp.co.peldanex.yamishibai2;

public class Util {
	// -----------------------------------------------------------------------------
	// 定数.
	// -----------------------------------------------------------------------------
	private static final String s_PRE_TAG = "@@@";
	private static final boolean s_isDebug = false;

	// -----------------------------------------------------------------------------
	// isDebug().
	// -----------------------------------------------------------------------------
	public static boolean isDebug()
	{
		return s_isDebug;
	}

	/**
	 * デバッグログ(リリース版では何もしない)
	 */
	public static void DLog (String str) {
	}

	public static void DLogL() {
	}

	public static void DLogL ( String a_message ) {
	}
}
