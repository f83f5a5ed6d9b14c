// Stand-in for the Unity engine's UnityPlayer: only the activity the plug-ins read. Not part of the plug-in jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
