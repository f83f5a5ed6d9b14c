/*
 * When onDeviceBoot runs, stored notification alarms are registered again, but only if Notify's
 * use flag is still true.
 */
package jp.co.peldanex.yamishibai2;

import android.content.Context;

/**
端末起動後に呼び出されるBroadcastReceiver
*/
public class OnBootReceiver extends BaseOnBootReceiver {

	@Override
	protected void onDeviceBoot(Context a_context) {
		
		boolean useNotifyFlag = Notify.getUseNotifyFlag(a_context);
		if (useNotifyFlag) {
			// 再登録
			Notify.activate(a_context);
		}
	}
}
