/*
 * Checks the settings screens started from the main screen's menu. These are the channel picker
 * dialog, which writes each channel's enable flag, and the about dialog, which prints the last
 * sync time. openPage builds the preference activity from the started intent and opens one header
 * by index. tapPreference taps that page's first row and returns the latest dialog, and the
 * channel rows inside that dialog are reached by searching its view tree for a ListView.
 */
package com.belrarix.newsApp.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarix.newsApp.library.Feeds;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.newsAppActivity;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		Feeds.resetImageLoader();
	}

	/** Opens the settings from the main screen's menu and taps a header. */
	private newsAppPreferencesActivity openPage(newsAppActivity main, int header) throws Exception {
		Feeds.clickMenu(main, R.id.menu_settings);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		newsAppPreferencesActivity headers = Robolectric.buildActivity(newsAppPreferencesActivity.class, intent).setup().get();
		List<PreferenceActivity.Header> list = new ArrayList<PreferenceActivity.Header>();
		// Headers are built and clicked by hand, then the looper and pending fragment transactions
		// are run so the header's fragment exists when this returns.
		headers.onBuildHeaders(list);
		headers.onHeaderClick(list.get(header), header);
		shadowOf(Looper.getMainLooper()).idle();
		headers.getFragmentManager().executePendingTransactions();
		return headers;
	}

	/** Taps the page's only preference and returns the dialog it opens. */
	private Dialog tapPreference(Activity page) {
		// Takes the first fragment in the manager, the one the header click added.
		Fragment fragment = page.getFragmentManager().getFragments().get(0);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		// The list is measured and laid out at 480 by 800 so that getChildAt returns a row to
		// click.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Concatenates every channel's enable flag in id order, so "1011" means the second of four
	 * channels is off.
	 */
	private String enabled() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(newsAppDBClasses.ChannelDB.CONTENT_URI, new String[] { "enable" }, null, null, "_id asc");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			sb.append(c.getInt(0));
		c.close();
		return sb.toString();
	}

	/**
	 * Depth-first search that returns the first ListView under the view, or null.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private void tapChannel(Dialog dialog, int row) {
		ListView rows = findList(dialog.getWindow().getDecorView());
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		rows.performItemClick(rows.getChildAt(row), row, 0);
	}

	@Test
	public void aChannelTurnedOffLeavesTheMainScreen() throws Exception {
		newsAppActivity main = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		Dialog dialog = tapPreference(openPage(main, 0));
		// Toggles row 1, and OK writes it, turning the flags into 1011.
		tapChannel(dialog, 1);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1011", enabled());

		// RESULT_CANCELED is enough for the main screen to rebuild its pages. With channel 2 off,
		// three pages remain and the second is Multimedia.
		shadowOf(main).receiveResult(new Intent(main, newsAppPreferencesActivity.class), Activity.RESULT_CANCELED, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Multimedia", pager.getAdapter().getPageTitle(1));
	}

	@Test
	public void cancellingOrTappingARowTwiceWritesNothing() throws Exception {
		newsAppActivity main = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		Dialog dialog = tapPreference(openPage(main, 0));
		// The negative button discards the toggle, so the flags stay 1111.
		tapChannel(dialog, 0);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1111", enabled());

		dialog = tapPreference(openPage(main, 0));
		tapChannel(dialog, 2);
		// Tapping a row twice puts it back as it was, so OK writes nothing.
		tapChannel(dialog, 2);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1111", enabled());
	}

	@Test
	public void theAboutDialogShowsTheLastSync() throws Exception {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Zeroes the stored time so the wait below can tell when the start-up sync has written its
		// own.
		prefs.edit().putLong(newsAppPreferencesActivity.PREFS_LASTSYNC, 0L).commit();
		newsAppActivity main = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		// The sync at start stores its time even when no feed answers.
		Feeds.waitFor(() -> prefs.getLong(newsAppPreferencesActivity.PREFS_LASTSYNC, 0L) != 0L);
		long lastSync = prefs.getLong(newsAppPreferencesActivity.PREFS_LASTSYNC, 0L);
		Dialog dialog = tapPreference(openPage(main, 1));
		String text = findText(dialog.getWindow().getDecorView()).getText().toString();
		// SimpleDateFormat without a locale uses the default one, matching what the dialog is
		// expected to print.
		assertTrue(text.contains(new SimpleDateFormat("dd.MM.yyyy KK:mm a").format(new Date(lastSync))));
	}

	/**
	 * Returns the first child of the first ScrollView found depth-first, cast to TextView, or null
	 * when there is no ScrollView.
	 */
	private static TextView findText(View view) {
		if (view instanceof android.widget.ScrollView)
			return (TextView) ((ViewGroup) view).getChildAt(0);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
