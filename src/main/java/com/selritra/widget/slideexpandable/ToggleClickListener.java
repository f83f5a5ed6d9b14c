/*
 * On a click, flips this row's flag in the adapter's expandedPositions. On expand it also points
 * expandedPosition and expandedView at this row; on collapse it clears them only when this row is
 * the tracked one. It then starts the animation, type 0 to expand and 1 to collapse. The position
 * is fixed when the listener is made, so a row reused for another position needs a new listener.
 */
package com.selritra.widget.slideexpandable;

import android.view.View;

/**
 * Set on a row's toggle view: a click expands that row's detail view, or collapses it when it is
 * expanded, and keeps the adapter's record of expanded rows in step.
 */
public class ToggleClickListener implements View.OnClickListener {
	private final AbstractSlideExpandableListAdapter adapter;
	private final View expandable;
	private final int position;

	public ToggleClickListener(AbstractSlideExpandableListAdapter adapter, View expandable, int position) {
		this.adapter = adapter;
		this.expandable = expandable;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		boolean expanded = adapter.expandedPositions.get(position);
		adapter.expandedPositions.set(position, !expanded);
		if (!expanded) {
			adapter.expandedPosition = position;
			adapter.expandedView = expandable;
		} else if (position == adapter.expandedPosition) {
			adapter.expandedPosition = -1;
			adapter.expandedView = null;
		}
		adapter.animateView(expandable, expanded ? 1 : 0);
	}
}
