// A caller's list for a try of the slide-expandable adapter: rows built in code, each a toggle and a detail
// view, wrapped in AbstractSlideExpandableListAdapter; it clicks the first row's toggle twice and prints
// what the row and the listener show after each click, then restores the state saved after the first
// click and prints which rows show their detail.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selritra.widget.slideexpandable.AbstractSlideExpandableListAdapter;
import com.selritra.widget.slideexpandable.ItemExpandCollapseListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideExpandableExample {
	@Test
	public void run() {
		// setup() takes the activity through create, start and resume, so it is ready to hold the
		// list as its content view.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Resource id 0 is never inflated, because getView below builds every row in code; the
		// three strings are the rows' items.
		ArrayAdapter<String> rows = new ArrayAdapter<String>(activity, 0, new String[] {"Chapter 1", "Chapter 2", "Chapter 3"}) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Only a new row is built here. A recycled row keeps its toggle (id 1) and detail
				// (id 2) and only has its text set again below.
				if (view == null) {
					LinearLayout row = new LinearLayout(activity);
					row.setOrientation(LinearLayout.VERTICAL);
					Button toggle = new Button(activity);
					toggle.setId(1);
					row.addView(toggle);
					TextView detail = new TextView(activity);
					detail.setId(2);
					// This fixed 120 px height is what the slide animation measures, so a
					// collapsed detail ends at bottom margin -120.
					detail.setHeight(120);
					row.addView(detail, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					view = row;
				}
				((Button) view.findViewById(1)).setText(getItem(position));
				((TextView) view.findViewById(2)).setText("Details of " + getItem(position));
				return view;
			}
		};
		// Both lookups must find views inside the row they are given, by the ids 1 and 2 that
		// getView assigns.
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
		adapter.setItemExpandCollapseListener(new ItemExpandCollapseListener() {
			@Override
			public void onExpand(View itemView, int position) {
				System.out.println("listener: row " + position + " expanded");
			}

			@Override
			public void onCollapse(View itemView) {
				System.out.println("listener: a row collapsed");
			}
		});
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		activity.setContentView(list);
		// Running the main looper lets the list lay out its rows, so getChildAt(0) has a row to
		// click.
		shadowOf(Looper.getMainLooper()).idle();

		// The detail is fetched once and read again after each click, which holds only while row 0
		// keeps this row view.
		View detail = list.getChildAt(0).findViewById(2);
		Parcel saved = Parcel.obtain();
		for (int click = 1; click <= 2; click++) {
			list.getChildAt(0).findViewById(1).performClick();
			// One second of looper time runs the slide to its end, so the printed values are
			// final. After the first click the detail shows with margin 0; after the second it is
			// hidden with margin -120.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) detail.getLayoutParams();
			System.out.println("click " + click + ": detail of row 0 is " + (detail.getVisibility() == View.VISIBLE ? "shown" : "hidden")
					+ ", bottom margin " + params.bottomMargin);
			if (click == 1) {
				// Parcelled, as Android keeps an activity's saved state.
				adapter.saveState(list.onSaveInstanceState()).writeToParcel(saved, 0);
				// Rewinding to the start lets createFromParcel read back what writeToParcel just
				// wrote.
				saved.setDataPosition(0);
				System.out.println("state saved");
			}
		}
		// The state saved after the first click has row 0 expanded, although the second click
		// collapsed it.
		adapter.restoreState((AbstractSlideExpandableListAdapter.SavedState) AbstractSlideExpandableListAdapter.SavedState.CREATOR.createFromParcel(saved));
		// invalidateViews makes the list call getView again for every row, which is where the
		// restored state reaches the rows.
		list.invalidateViews();
		shadowOf(Looper.getMainLooper()).idle();
		for (int row = 0; row < list.getChildCount(); row++) {
			System.out.println("after restore: detail of row " + row + " is "
					+ (list.getChildAt(row).findViewById(2).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		}
	}
}
