package jp.co.lorvonia.notificationplugin;

import android.content.Context;

public class OnBootReceiver extends BaseOnBootReceiver 
{
    @Override
    protected void onDeviceBoot( Context context ) 
    {
    	// A pause of 0 cancels the pending alarm and clears every notification, so the other
    	// arguments are never shown.
    	NotificationPluginManager.setNotification( context, 10, 0, "", "", "", "", 0, 0 );
    }
}
