package com.selritra.widget.slideexpandable;

import android.view.View;

/**
 * Told when a row's detail view has expanded or collapsed.
 */
public interface ItemExpandCollapseListener {
	/**
	 * @param itemView the detail view that expanded
	 * @param position the adapter position of its row
	 */
	void onExpand(View itemView, int position);

	/**
	 * @param itemView the detail view that collapsed
	 */
	void onCollapse(View itemView);
}
