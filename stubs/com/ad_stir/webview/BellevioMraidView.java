// Stand-in for the ad SDK's banner view: a plain View that loads and shows no ad. Not part of the plug-in jar.
package com.ad_stir.webview;

import android.content.Context;
import android.view.View;

public class BellevioMraidView extends View {
	public static class AdSize {
		public AdSize(int width, int height) {
		}
	}

	public BellevioMraidView(Context context, String media, int spot, AdSize size, long interval) {
		super(context);
	}
}
