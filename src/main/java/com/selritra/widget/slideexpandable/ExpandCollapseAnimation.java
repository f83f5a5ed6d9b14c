/*
 * Slides a detail view open or shut by rewriting its LinearLayout bottom margin on every animation
 * frame, so the space it takes in the row grows or shrinks while the view keeps its own height.
 * The constructor fixes the starting margin and makes the view visible before the first frame.
 * applyTransformation then moves the margin and, at the end of a collapse, hides the view.
 */
package com.selritra.widget.slideexpandable;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Slides a detail view open (type 0) or shut (type 1) by moving its bottom margin between minus
 * its measured height and 0, the margins getView gives a collapsed and an expanded row.
 */
public class ExpandCollapseAnimation extends Animation {
	private final View animatedView;
	private final LinearLayout.LayoutParams layoutParams;
	private final int height;
	private final int type;

	public ExpandCollapseAnimation(View view, int type) {
		this.animatedView = view;
		// The cast means the animated view must sit in a LinearLayout, and the same params object
		// is changed on every frame.
		this.layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		this.height = view.getMeasuredHeight();
		this.type = type;
		layoutParams.bottomMargin = (type == 0) ? -height : 0;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// The share of the height that is shown at this point of the animation.
		float shown = (type == 0) ? interpolatedTime : 1.0f - interpolatedTime;
		// With height 120, halfway through an expand gives shown 0.5 and a margin of 60 - 120 =
		// -60. The end of a collapse gives shown 0 and a margin of -120.
		layoutParams.bottomMargin = (int) (height * shown) - height;
		if (interpolatedTime >= 1.0f && type == 1) {
			animatedView.setVisibility(View.GONE);
		}
		// Without requestLayout the parent would not re-measure with the new margin, and the slide
		// would not show.
		animatedView.requestLayout();
	}
}
