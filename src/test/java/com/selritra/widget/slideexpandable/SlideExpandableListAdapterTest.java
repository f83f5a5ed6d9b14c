/*
 * Tests the adapter with rows built in code. A toggle click must expand and then collapse the
 * detail and send listener events. The expanded positions must survive a Parcel round trip, and a
 * recycled row must take the state of its new position. Each test gets its adapter from adapter(),
 * whose listener appends to events, and checks a detail by both its visibility and its bottom
 * margin.
 */
package com.selritra.widget.slideexpandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.view.AbsSavedState;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rows whose detail view a click on their toggle expands and collapses. */
@RunWith(RobolectricTestRunner.class)
public class SlideExpandableListAdapterTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ListView list = new ListView(activity);
	private final List<String> events = new ArrayList<>();

	/** A caller's adapter: each row a toggle (id 1) over a 120 px detail view (id 2). */
	private AbstractSlideExpandableListAdapter adapter() {
		// Four rows, so positions 1 and 3 can be expanded while 0 and 2 stay collapsed. No text is
		// set, since the tests look only at the views.
		ArrayAdapter<String> rows = new ArrayAdapter<String>(activity, 0, new String[] {"a", "b", "c", "d"}) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					LinearLayout row = new LinearLayout(activity);
					row.setOrientation(LinearLayout.VERTICAL);
					row.addView(new Button(activity));
					row.getChildAt(0).setId(1);
					TextView detail = new TextView(activity);
					detail.setId(2);
					detail.setHeight(120);
					row.addView(detail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					view = row;
				}
				return view;
			}
		};
		AbstractSlideExpandableListAdapter adapter = new AbstractSlideExpandableListAdapter(rows) {
			@Override
			public View getToggleView(View view) {
				return view.findViewById(1);
			}

			@Override
			public View getExpandableView(View view) {
				return view.findViewById(2);
			}
		};
		// Events are kept as strings: the position, then the detail's id, as in "expand 1 2". One
		// list assertion then checks both their order and their content.
		adapter.setItemExpandCollapseListener(new ItemExpandCollapseListener() {
			@Override
			public void onExpand(View itemView, int position) {
				events.add("expand " + position + " " + itemView.getId());
			}

			@Override
			public void onCollapse(View itemView) {
				events.add("collapse " + itemView.getId());
			}
		});
		return adapter;
	}

	private static void assertShown(boolean shown, View detail) {
		assertEquals(shown ? View.VISIBLE : View.GONE, detail.getVisibility());
		// A collapsed detail must end with margin -120, minus its 120 px height, which is where
		// the collapse animation leaves it.
		assertEquals(shown ? 0 : -120, ((LinearLayout.LayoutParams) detail.getLayoutParams()).bottomMargin);
	}

	@Test
	public void aClickOnTheToggleExpandsThenCollapsesTheRowAndTellsTheListener() {
		list.setAdapter(adapter());
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 is used rather than 0, so the position in the expand event shows it is the clicked
		// row's.
		View row = list.getChildAt(1);
		assertShown(false, row.findViewById(2));

		row.findViewById(1).performClick();
		// A second of looper time runs each slide animation to its end before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertShown(true, row.findViewById(2));

		row.findViewById(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertShown(false, row.findViewById(2));
		// The collapse event carries no position, only the detail view's id.
		assertEquals(List.of("expand 1 2", "collapse 2"), events);
	}

	@Test
	public void theExpandedRowsComeBackThroughAParcel() {
		AbstractSlideExpandableListAdapter adapter = adapter();
		// After both calls, both positions are expanded and the later one is expandedPosition, as
		// the assertion on 3 shows.
		adapter.setExpandedPosition(1);
		adapter.setExpandedPosition(3);
		Parcel parcel = Parcel.obtain();
		// With EMPTY_STATE as the base, the parcel carries no list state, only what saveState
		// adds.
		adapter.saveState(AbsSavedState.EMPTY_STATE).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);

		AbstractSlideExpandableListAdapter restored = adapter();
		restored.restoreState((AbstractSlideExpandableListAdapter.SavedState) AbstractSlideExpandableListAdapter.SavedState.CREATOR.createFromParcel(parcel));

		assertEquals(3, restored.expandedPosition);
		for (int position = 0; position < 4; position++) {
			// Each row is built fresh from a null view, so its detail can show only what the
			// restored positions say.
			assertShown(position == 1 || position == 3, restored.getView(position, null, list).findViewById(2));
		}
	}

	@Test
	public void aRecycledRowShowsTheStateOfItsNewPosition() {
		AbstractSlideExpandableListAdapter adapter = adapter();
		adapter.setExpandedPosition(0);
		// Building row 0 while position 0 is expanded makes its detail the adapter's expandedView.
		View row = adapter.getView(0, null, list);
		assertSame(row.findViewById(2), adapter.expandedView);

		// Reusing that row for collapsed position 2 must return the same view and collapse its
		// detail. It must also clear expandedView, since the row no longer shows the tracked
		// position.
		assertSame(row, adapter.getView(2, row, list));
		assertShown(false, row.findViewById(2));
		assertNull(adapter.expandedView);
	}
}
