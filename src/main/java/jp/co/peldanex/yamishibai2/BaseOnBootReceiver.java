/*
 * Hands every broadcast this receiver gets to onDeviceBoot without reading the intent or its
 * action. The subclass gets the context alone.
 */
package jp.co.peldanex.yamishibai2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the boot broadcast (the manifest's BOOT_COMPLETED filter) and hands it to onDeviceBoot.
 */
public abstract class BaseOnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onDeviceBoot(context);
	}

	protected abstract void onDeviceBoot(Context context);
}
