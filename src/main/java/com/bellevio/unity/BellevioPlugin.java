/*
 * Places a single banner ad view in a FrameLayout overlaid on the current Unity activity, and
 * removes it again. Both public methods post their work to the UI thread. The outer container
 * adLayout is created on the first show and kept attached. The inner view is built by show and
 * cleared by hide, so a second show before hide does nothing and ignores its new arguments.
 */
package com.bellevio.unity;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad_stir.webview.BellevioMraidView;
import com.unity3d.player.UnityPlayer;

public class BellevioPlugin {
    /**
     * Outer container added to the activity's content once and reused by every later show.
     */
    private ViewGroup adLayout;
    /**
     * Wrapper holding the ad; null means no ad is showing, and show checks it before building a
     * new one.
     */
    private ViewGroup view;
    
    public void show(final String media, final int spot) {
        // Default is a 320 by 50 dp ad with no offset, anchored at the bottom centre.
        show(media, spot, 0, 0, 320, 50);
    }
    
    public void show(final String media, final int spot, final int x, final int y, final int w, final int h) {
        final Activity activity = UnityPlayer.currentActivity;
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fields are only touched inside UI-thread runnables, so these null checks and the
                // hide below see each other's writes in order.
                if (adLayout == null) {
                    adLayout = new FrameLayout(activity);
                    activity.addContentView(adLayout, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER | Gravity.BOTTOM));
                }

                if (view == null) {
                    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                    // Converts dp to pixels for the current density and truncates; for example x =
                    // 10 at density 2.0 gives 20 px, and 10 at density 1.5 gives 15 px.
                    int xdp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, metrics);
                    int ydp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, metrics);
                    int wdp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, metrics);
                    int hdp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, metrics);
                    
                    view = new FrameLayout(activity);
                    // The wrapper is sized in pixels and pinned to bottom centre; the margins
                    // below then push it by x to the right and y downward.
                    FrameLayout.LayoutParams pos = new FrameLayout.LayoutParams(wdp, hdp, Gravity.CENTER | Gravity.BOTTOM);
                    pos.setMargins(xdp, ydp, 0, 0);
                    view.setLayoutParams(pos);
                    
                    // BellevioView
                    BellevioMraidView adview = new BellevioMraidView(activity, media, spot, new BellevioMraidView.AdSize(w, h), 60L);
                    adview.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                    
                    // The ad itself is given the raw w and h in dp, while only its wrapper uses
                    // the converted pixel sizes.
                    view.addView(adview);
                    
                    adLayout.addView(view);
                }
            }
        });
    }
    
    public void hide() {
        final Activity activity = UnityPlayer.currentActivity;
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the inner view is detached; adLayout stays attached to the activity and is
                // reused by the next show.
                if (adLayout != null && view != null) {
                    adLayout.removeView(view);
                    // Clearing the reference is what lets the next show build a fresh ad.
                    view = null;
                }
            }
        });
    }
}
