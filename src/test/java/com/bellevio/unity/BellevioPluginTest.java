/*
 * Tests that the plugin puts its ad inside an outer layout at the bottom centre of the activity's
 * content and sizes it in pixels from dp arguments. It also checks that repeated show calls keep
 * one ad, and that hide empties the outer layout but leaves it in place. JUnit makes a new
 * instance for every test method, so each test gets a fresh activity and plugin from the field
 * initialisers.
 */
package com.bellevio.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad_stir.webview.BellevioMraidView;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The banner ad at the bottom centre of the Unity player's activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BellevioPluginTest {
	private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	private final ViewGroup content = activity.findViewById(android.R.id.content);
	private final BellevioPlugin plugin = new BellevioPlugin();

	private ViewGroup adLayout() {
		// The outer layout is taken to be the last child the plugin added to the content view.
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void showAddsTheAdViewAtTheBottomCentreInPixels() {
		// The last four arguments are x, y, width and height in dp. At 2 pixels a dp they become
		// the left margin 20, top margin 40, width 600 and height 80 asserted below.
		plugin.show("media", 1, 10, 20, 300, 40);

		assertEquals(Gravity.CENTER | Gravity.BOTTOM, ((FrameLayout.LayoutParams) adLayout().getLayoutParams()).gravity);
		ViewGroup view = (ViewGroup) adLayout().getChildAt(0);
		FrameLayout.LayoutParams pos = (FrameLayout.LayoutParams) view.getLayoutParams();
		// xhdpi: 2 pixels a dp.
		assertEquals(600, pos.width);
		assertEquals(80, pos.height);
		assertEquals(20, pos.leftMargin);
		assertEquals(40, pos.topMargin);
		assertTrue(view.getChildAt(0) instanceof BellevioMraidView);
	}

	@Test
	public void aSecondShowKeepsTheAdAndHideKeepsTheOuterLayout() {
		plugin.show("media", 1);
		ViewGroup adLayout = adLayout();
		ViewGroup first = (ViewGroup) adLayout.getChildAt(0);
		// With no size given, the ad is 640 px wide, which is 320 dp at xhdpi.
		assertEquals(640, first.getLayoutParams().width);

		// The second call asks for another size, but the outer layout must still hold only the
		// first ad view.
		plugin.show("media", 2, 0, 0, 100, 100);
		assertEquals(1, adLayout.getChildCount());
		assertSame(first, adLayout.getChildAt(0));

		// The child count is taken before hide, to show that hide removes only the ad and leaves
		// the outer layout in content.
		int children = content.getChildCount();
		plugin.hide();
		assertEquals(0, adLayout.getChildCount());
		assertEquals(children, content.getChildCount());

		plugin.show("media", 1);
		assertSame(adLayout, adLayout());
		assertEquals(1, adLayout.getChildCount());
	}
}
