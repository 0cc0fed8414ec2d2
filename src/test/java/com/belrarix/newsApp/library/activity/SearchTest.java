/*
 * Covers search from the main screen's menu through the result list of searchActivity, the result
 * code that makes the main screen reload its favourites, and the two-pane layout on large screens.
 * setUp stores three news rows across channels 1 and 2. search() types the text into the dialog,
 * confirms it and returns the activity the main screen started, which is null when none was
 * started.
 */
package com.belrarix.newsApp.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarix.newsApp.library.Feeds;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.fragment.newsDetailFragment;
import com.belrarix.newsApp.library.newsAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		Feeds.resetImageLoader();
		// Only 101's title holds "biblioteca"; one test later gives 102 a matching description.
		Feeds.insertNews(101, 1, "Nueva biblioteca municipal", 1, "");
		Feeds.insertNews(102, 2, "Obras", 1, "");
		Feeds.insertNews(103, 1, "Tráfico", 2, "");
	}

	private Intent search(newsAppActivity main, String text) throws Exception {
		Feeds.clickMenu(main, R.id.menu_search);
		// The search dialog is found as the latest AlertDialog, and its view is the EditText
		// itself.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the main looper so the positive button's work is done before the started activity
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private ListView resultList(searchActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The results sit in the pager's first child page.
		return (ListView) pager.getChildAt(0).findViewById(R.id.listView1);
	}

	@Test
	public void searchingListsTheNewsWhoseTitleOrDescriptionHoldsTheText() throws Exception {
		newsAppActivity main = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		// Empty text starts no search activity.
		assertNull(search(main, ""));
		Intent intent = search(main, "biblioteca municipal");
		assertEquals("biblioteca municipal", intent.getStringExtra("searchString"));

		searchActivity activity = Robolectric.buildActivity(searchActivity.class, intent).setup().get();
		final ListView list = resultList(activity);
		// Two children for the one match, with its title read from child 1.
		Feeds.waitFor(() -> list.getChildCount() == 2);
		assertEquals("Nueva biblioteca municipal", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

		android.content.ContentValues cv = new android.content.ContentValues();
		cv.put("description", "Cierra la biblioteca municipal");
		// Gives 102 a description holding the search text, so a new searchActivity built from the
		// same intent must list it too, raising the adapter count to 3.
		activity.getContentResolver().update(com.belrarix.newsApp.library.provider.newsAppDBClasses.NewsItemDB.buildItemUri("102"), cv, null, null);
		searchActivity again = Robolectric.buildActivity(searchActivity.class, intent).setup().get();
		final ListView list2 = resultList(again);
		Feeds.waitFor(() -> list2.getAdapter().getCount() == 3);
	}

	@Test
	public void upAfterAFavouriteChangeReloadsTheFavouritesPage() throws Exception {
		newsAppActivity main = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setOffscreenPageLimit(3);
		Feeds.waitFor(() -> Feeds.pageList(main, 4) != null);
		Intent searchIntent = search(main, "biblioteca");
		searchActivity activity = Robolectric.buildActivity(searchActivity.class, searchIntent).setup().get();
		final ListView list = resultList(activity);
		Feeds.waitFor(() -> list.getChildCount() == 2);

		// The tap starts the detail for a result, so its result code can travel back through the
		// search screen.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent detailIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		newsDetailActivity detail = Robolectric.buildActivity(newsDetailActivity.class, detailIntent).setup().get();
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		Feeds.waitFor(() -> "Nueva biblioteca municipal".equals(Feeds.shownTitle(pager)));
		Feeds.clickMenu(detail, R.id.menu_favorite);
		// Back after the toggle sets code 2, which the test hands to the search activity itself.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(activity).receiveResult(detailIntent, 2, null);

		// Up in searchActivity must pass code 2 on. Once main receives it, the favourites page
		// shows the favourite and its banner, a count of 2.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(2, shadowOf(activity).getResultCode());
		shadowOf(main).receiveResult(searchIntent, 2, null);
		Feeds.waitFor(() -> Feeds.pageList(main, 4).getAdapter().getCount() == 2);
	}

	/**
	 * Returns the title shown in the detail pane, or null while the pane is absent, holds another
	 * fragment or has no view yet, so waitFor can poll it.
	 */
	private String paneTitle(android.support.v4.app.FragmentActivity activity) {
		Fragment pane = activity.getSupportFragmentManager().findFragmentById(R.id.detailFragmentLayout);
		if (!(pane instanceof newsDetailFragment) || pane.getView() == null)
			return null;
		return ((TextView) pane.getView().findViewById(R.id.title)).getText().toString();
	}

	/**
	 * The large qualifier gives the two-pane layout, where a tapped row fills the detail pane
	 * instead of starting an activity.
	 */
	@Test
	@Config(qualifiers = "large")
	public void onLargeScreensTheDetailShowsInThePane() throws Exception {
		newsAppActivity main = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		final ListView list = Feeds.pageList(main, 1);
		Feeds.waitFor(() -> list.getChildCount() == 3);
		// Child 2 is Tráfico, the second channel 1 row by order.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Feeds.waitFor(() -> "Tráfico".equals(paneTitle(main)));
		assertNull(shadowOf(main).getNextStartedActivity());

		// The pane's own menu: a favourite toggled there reloads the favourites page.
		((ViewPager) main.findViewById(R.id.pager)).setOffscreenPageLimit(3);
		Feeds.waitFor(() -> Feeds.pageList(main, 4) != null);
		// The menu click reaches the pane's favourite item through the main activity.
		Feeds.clickMenu(main, R.id.menu_favorite);
		Feeds.waitFor(() -> Feeds.pageList(main, 4).getAdapter().getCount() == 2);

		// On a large screen, a search activity fills its own pane with the first result without
		// any tap.
		Intent intent = new Intent(main, searchActivity.class).putExtra("searchString", "biblioteca");
		searchActivity activity = Robolectric.buildActivity(searchActivity.class, intent).setup().get();
		Feeds.waitFor(() -> "Nueva biblioteca municipal".equals(paneTitle(activity)));
	}
}
