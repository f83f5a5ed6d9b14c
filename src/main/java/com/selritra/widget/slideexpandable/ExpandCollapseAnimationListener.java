/*
 * Passes the end of an ExpandCollapseAnimation on to the adapter, with the animation type and the
 * detail view this listener was built with. The position it reports is read from the adapter's
 * expandedPosition when the animation ends, not taken from the click.
 */
package com.selritra.widget.slideexpandable;

import android.view.View;
import android.view.animation.Animation;

/**
 * Tells the adapter's ItemExpandCollapseListener once a detail view has finished expanding
 * (type 0) or collapsing (type 1).
 */
public class ExpandCollapseAnimationListener implements Animation.AnimationListener {
	private final AbstractSlideExpandableListAdapter adapter;
	private final int type;
	private final View target;

	public ExpandCollapseAnimationListener(AbstractSlideExpandableListAdapter adapter, int type, View target) {
		this.adapter = adapter;
		this.type = type;
		this.target = target;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// An expanding view is the one ToggleClickListener made the tracked position.
		adapter.notifyExpandCollapseListener(type, target, adapter.expandedPosition);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
