package com.selritra.widget.slideexpandable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.BitSet;

/**
 * Adapter wrapper that adds an expandable detail view to each list item.
 * You must make sure that in getView() of the wrapped adapter
 * you create additional View for the detail part of the list item.
 * Extend this class if you don't like to create your own Adapter class.
 */
public abstract class AbstractSlideExpandableListAdapter extends
		WrapperListAdapter {

	/**
	 * This constructor wraps a new Adapter around the provided original adapter.
	 *
	 * @param wrapped
	 */
	public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
		super(wrapped);
	}

	/**
	 * Detail view of the row at expandedPosition. getView clears it when a recycled row view is
	 * bound to another position, so it never refers to a row showing a different item.
	 */
	View expandedView = null;

    // fields
	int expandedPosition = -1;
    int animationDuration = 330;
	/**
	 * One bit per adapter position shown expanded. getView reads it on every bind, so the state
	 * follows the position and not the recycled row view. expandedPosition stays -1 while no
	 * position is tracked.
	 */
	BitSet expandedPositions = new BitSet();
	/**
	 * The first measured height of each position's detail view. It is stored once and never
	 * updated. A collapsed row uses its negative as bottom margin. The 10 is only the initial
	 * capacity.
	 */
	private final SparseIntArray measuredHeights = new SparseIntArray(10);

	/**
	 * Saves the previous state of the Adapter
	 * @param superState
	 * @return the new state of the Adapter
	 */
	public final Parcelable saveState(Parcelable superState) {
		// Both the single tracked position and the whole set are stored, so restoreState brings
		// back every expanded row.
		SavedState ss = new SavedState(superState);
		ss.expandedPosition = expandedPosition;
		ss.expandedPositions = expandedPositions;
		return ss;
	}

	/**
	 * Restore the Adapter to a given state
	 * @param savedState
	 */
	public final void restoreState(SavedState savedState) {
		// A null state leaves the current expansion as it is.
		if (savedState != null) {
			expandedPosition = savedState.expandedPosition;
			expandedPositions = savedState.expandedPositions;
		}
	}

	/**
	 * @return The View handling the expand and collapse of the detail view
	 */
	public abstract View getToggleView(View view);

	/**
	 * @return The View with the detail part of the list item
	 */
	public abstract View getExpandableView(View view);

	/**
	 * @return The expand and collapse animation duration
	 */
	public final int getAnimationDuration() {
		return animationDuration;
	}

	ViewGroup parent;

	/**
	 * When the getView() method here gets called from ListView it gets the
	 * item view from the wrapped adapter, applies the expanded or collapsed
	 * layout to its detail view and attaches the toggle click listener
	 *
	 * @param position
	 * @param view
	 * @param parent
	 * @return  the View at the given position in the ListView
	 * @see WrapperListAdapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		this.parent = parent;
		// The wrapped adapter may reuse the given view, so the toggle and detail views are looked
		// up again on every call.
		view = wrappedAdapter.getView(position, view, parent);

		final View toggle = getToggleView(view);
		final View expandable = getExpandableView(view);

		expandable.measure(view.getWidth(), view.getHeight());

		// ListView can hand the same row view to a different position. If it still carries the
		// expanded detail view of another position, drop that reference.
		if (expandable == expandedView && position != expandedPosition) {
			// some ListView magic is happening here
			// the rows are somehow recycled -> new getView() is called
			// -> clean up the mess from the past
			expandedView = null;
		}

		if (position == expandedPosition) {
			expandedView = expandable;
		}

		// -1 marks a position not measured yet. After the first store the height stays fixed, even
		// if the content later changes size.
		if (measuredHeights.get(position, -1) == -1) {
			measuredHeights.put(position, expandable.getMeasuredHeight());
		}

		// apply the 'right' layout params
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) expandable.getLayoutParams();

		// The detail view must have LinearLayout.LayoutParams, or the cast above fails. A
		// collapsed row is hidden and pulled up by its full height, e.g. a 120 px detail gets
		// bottomMargin -120. An expanded row sits at margin 0.
		if (expandedPositions.get(position)) {
			expandable.setVisibility(View.VISIBLE);
			params.bottomMargin = 0;
		} else {
			expandable.setVisibility(View.GONE);
			params.bottomMargin = 0 - measuredHeights.get(position);
		}

		// A new listener on every bind ties the toggle to this row's current position and detail
		// view. It replaces the listener left over from the row's previous position.
		toggle.setOnClickListener(new ToggleClickListener(this, expandable, position));

		// The margin change takes effect only after a new layout pass.
		expandable.requestLayout();
		return view;
	}

	// listener
	ItemExpandCollapseListener expandCollapseListener;

	/**
	 * Set the Listener for item expand or collapse event
	 * @param listener
	 */
	public final void setItemExpandCollapseListener(ItemExpandCollapseListener listener) {
		this.expandCollapseListener = listener;
	}

	/**
	 * Passes the expand (type 0) or collapse (type 1) event to the listener, if one is set
	 */
	void notifyExpandCollapseListener(int type, View view, int position) {
		// With no listener set nothing happens. Type values other than 0 and 1 are ignored.
		if (expandCollapseListener != null) {
			if (type == 0) {
				expandCollapseListener.onExpand(view, position);
			} else if (type == 1) {
				expandCollapseListener.onCollapse(view);
			}
		}
	}

	/**
	 * Starts the expand or collapse animation on the given view
	 */
	void animateView(final View target, final int type) {
		Animation anim = new ExpandCollapseAnimation(target, type);
		// The duration is read when the animation is built, so a change affects only animations
		// started later.
		anim.setDuration(animationDuration);
		anim.setAnimationListener(new ExpandCollapseAnimationListener(this, type, target));
		target.startAnimation(anim);
	}

	/**
	 * Saved state of the Adapter
	 */
	public static class SavedState extends View.BaseSavedState {
		// fields
		public BitSet expandedPositions = null;
		/**
		 * -1 means no tracked position.
		 */
		public int expandedPosition = -1;

		/**
		 * Standard creator object using an instance of this class
		 */
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

		/**
		 * @param superState
		 */
		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * @param parcel
		 */
		private SavedState(Parcel parcel) {
			// The read order must mirror writeToParcel: super state, expandedPosition, the count,
			// then each position.
			super(parcel);
			this.expandedPosition = parcel.readInt();
			int expandedPositionsSize = 0;
			BitSet bitSet = new BitSet();
			if (parcel != null) {
				expandedPositionsSize = parcel.readInt();
				for (int i = 0; i<expandedPositionsSize; i++) {
					int position = parcel.readInt();
					bitSet.set(position);
				}
			}
			this.expandedPositions = bitSet;
		}

        /* (non-Javadoc)
         * @see android.view.AbsSavedState#writeToParcel(android.os.Parcel, int)
         */
		@Override
		public void writeToParcel(Parcel destination, int flags) {
			super.writeToParcel(destination, flags);
			destination.writeInt(expandedPosition);
			if (destination != null && expandedPositions != null) {
				// The set is written as a count followed by each set bit in ascending order, e.g.
				// bits {2, 5} become 2, 2, 5.
				int length = expandedPositions.cardinality();
				destination.writeInt(length);
				int i = -1;
				while ((i = expandedPositions.nextSetBit(i + 1)) != -1) {
					destination.writeInt(i);
				}
			}
		}
	}

	/**
	 * Creator for instances of the Saved State
	 */
	private static class SavedStateCreator implements Parcelable.Creator {

		public SavedState createFromParcel(Parcel source) {
			return new SavedState(source);
		}

		public SavedState[] newArray(int size) {
			return new SavedState[size];
		}
	}

	/**
	 * Adds to the set and does not clear other expanded positions.
	 */
	public final void setExpandedPosition(int position) {
		this.expandedPosition = position;

		// Keep a set so that we can save/load multiple expanded state for positions.
		expandedPositions.set(position, true);
	}
}
