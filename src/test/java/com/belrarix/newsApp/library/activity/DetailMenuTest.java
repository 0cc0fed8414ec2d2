/*
 * Exercises the news detail screen's options menu under Robolectric. It covers favourite toggling
 * and how the main screen's favourites page follows it, the text size buttons and their stored
 * offset, the share, mail and web intents, and links tapped inside the description. setUp seeds
 * news rows 101 and 102 in channel 1. openDetail builds a newsDetailActivity from an intent of
 * item ids and waits until the pager shows the first title, so menu clicks act on a loaded page.
 */
package com.belrarix.newsApp.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailMenuTest {

	@Before
	public void setUp() {
		Feeds.resetImageLoader();
		// Ids 101 and 102 go into the ITEMS extra, and the waits below look for the titles Primera
		// and Segunda.
		Feeds.insertNews(101, 1, "Primera", 1, "");
		Feeds.insertNews(102, 1, "Segunda", 2, "");
	}

	/**
	 * The wait is always for Primera, so any intent passed here must open on item 101.
	 */
	private newsDetailActivity openDetail(Intent intent) throws Exception {
		newsDetailActivity detail = Robolectric.buildActivity(newsDetailActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		Feeds.waitFor(() -> "Primera".equals(Feeds.shownTitle(pager)));
		return detail;
	}

	private newsDetailActivity openDetail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), newsDetailActivity.class);
		intent.putExtra(newsDetailActivity.initBundle.ITEMS, new int[] { 101, 102 });
		intent.putExtra(newsDetailActivity.initBundle.CHANNELNAME, "Portada");
		return openDetail(intent);
	}

	/**
	 * Reads the item's favorite column as a string through its single-item URI, where the tests
	 * expect "1" or "0".
	 */
	private String favorite(String id) {
		android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				newsAppDBClasses.NewsItemDB.buildItemUri(id), new String[] { "favorite" }, null, null, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	/** Opens the first row's detail from the main screen, taps the star and goes back. */
	private void toggleFromTheList(newsAppActivity main) throws Exception {
		ListView list = Feeds.pageList(main, 1);
		// The list holds three children for its two news rows, and position 1 is the row that
		// opens Primera.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		newsDetailActivity detail = openDetail(intent);
		Feeds.clickMenu(detail, R.id.menu_favorite);
		// Back after a favourite change must set result code 2. The test then hands that code to
		// the main screen itself, since Robolectric does not deliver results between activities on
		// its own.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(detail).getResultCode());
		shadowOf(main).receiveResult(intent, 2, null);
	}

	@Test
	public void theStarStoresTheFavouriteAndTheFavouritesPageFollows() throws Exception {
		newsAppActivity main = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setOffscreenPageLimit(3);
		// The offscreen limit lets the favourites page build its list without the pager switching
		// to it.
		Feeds.waitFor(() -> Feeds.pageList(main, 4) != null && Feeds.pageList(main, 1).getChildCount() == 3);
		// No favourites at the start, so the page's adapter is empty.
		assertEquals(0, Feeds.pageList(main, 4).getAdapter().getCount());

		toggleFromTheList(main);
		assertEquals("1", favorite("101"));
		// One favourite and its banner.
		Feeds.waitFor(() -> Feeds.pageList(main, 4).getAdapter().getCount() == 2);

		// The second toggle clears the flag and empties the page again, banner included.
		toggleFromTheList(main);
		assertEquals("0", favorite("101"));
		Feeds.waitFor(() -> Feeds.pageList(main, 4).getAdapter().getCount() == 0);
	}

	@Test
	public void theMenuActsOnThePageShown() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), newsDetailActivity.class);
		// Id 999 has no row, and its page is used below to check that sharing it does nothing.
		intent.putExtra(newsDetailActivity.initBundle.ITEMS, new int[] { 101, 102, 999 });
		newsDetailActivity first = openDetail(intent);
		// Stars Primera in a first activity, then opens a second one from the same intent to check
		// the menu against the page shown.
		Feeds.clickMenu(first, R.id.menu_favorite);
		newsDetailActivity detail = openDetail(intent);
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		pager.setCurrentItem(1, false);
		Feeds.waitFor(() -> "Segunda".equals(Feeds.shownTitle(pager)));
		// The click acts on Segunda, the page now shown. Item 101 keeps the 1 set by the first
		// activity, and 102 becomes 1.
		Feeds.clickMenu(detail, R.id.menu_favorite);
		assertEquals("1 1", favorite("101") + " " + favorite("102"));

		// The last id has no row: sharing it starts nothing.
		pager.setCurrentItem(2, false);
		// Drains the main looper so the page change has settled before the share click.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Feeds.clickMenu(detail, R.id.menu_share);
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/**
	 * Joins the title size, the date size, the description WebView's default font size and the
	 * stored textSize offset into one string for single-line assertions. The offset falls back to
	 * -5 when no value is stored.
	 */
	private String sizes(newsDetailActivity detail) {
		View page = Feeds.shownPage((ViewPager) detail.findViewById(R.id.pager));
		return (int) ((TextView) page.findViewById(R.id.title)).getTextSize() + " "
				+ (int) ((TextView) page.findViewById(R.id.pubDate)).getTextSize() + " "
				+ ((WebView) page.findViewById(R.id.description)).getSettings().getDefaultFontSize() + " "
				+ PreferenceManager.getDefaultSharedPreferences(detail).getInt("textSize", -5);
	}

	@Test
	public void textSizeButtonsChangeTheSizesAndKeepTheOffset() throws Exception {
		newsDetailActivity detail = openDetail();
		assertEquals("17 9 11 -5", sizes(detail));
		// Each button moves all three sizes and the offset by one. So 17 9 11 -5 becomes 18 10 12
		// -4, and two decreases from there give 16 8 10 -6.
		Feeds.clickMenu(detail, R.id.menu_inc_font);
		assertEquals("18 10 12 -4", sizes(detail));
		Feeds.clickMenu(detail, R.id.menu_dec_font);
		Feeds.clickMenu(detail, R.id.menu_dec_font);
		assertEquals("16 8 10 -6", sizes(detail));
		// The next detail opens at that size.
		assertEquals("16 8 10 -6", sizes(openDetail()));
	}

	/**
	 * Registers a fake activity answering ACTION_SEND for the given MIME type, so the share code
	 * finds it among the installed apps.
	 */
	private void addApp(String packageName, String type) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Send";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
	}

	@Test
	public void shareMailAndWebStartTheirIntents() throws Exception {
		// Both apps take text/plain. The first package is expected to get the chooser's main
		// intent with the longer text, and the other goes into its initial intents.
		addApp("com.twitter.android", "text/plain");
		addApp("com.example.chat", "text/plain");
		newsDetailActivity detail = openDetail();

		Feeds.clickMenu(detail, R.id.menu_share);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent twitter = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Leído en Noticias: http://x/101 #noticias", twitter.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Primera", twitter.getStringExtra(Intent.EXTRA_SUBJECT));
		// The other app's intent is pinned to its package and carries only the bare link.
		Intent other = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals("com.example.chat http://x/101", other.getPackage() + " " + other.getStringExtra(Intent.EXTRA_TEXT));

		Feeds.clickMenu(detail, R.id.menu_mail);
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals("Noticia: Primera", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail subject prefixes the title, and the body must include the news text.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Texto de Primera"));

		Feeds.clickMenu(detail, R.id.menu_web);
		Intent web = shadowOf(detail).getNextStartedActivity();
		// The web item opens the app's own newsAppWebActivity with the link in the URL extra, and
		// building that activity must load the same link into its WebView.
		assertEquals(newsAppWebActivity.class.getName() + " http://x/101", web.getComponent().getClassName() + " " + web.getStringExtra("URL"));
		newsAppWebActivity page = Robolectric.buildActivity(newsAppWebActivity.class, web).setup().get();
		// The WebView is the first child of the content view, that is, the whole layout.
		WebView shown = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://x/101", shadowOf(shown).getLastLoadedUrl());
	}

	@Test
	public void mailWithoutAMailAppShowsTheToast() throws Exception {
		// With activity checking on, starting an intent that no registered app resolves fails,
		// which is what leads the mail item to its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		newsDetailActivity detail = openDetail();
		Feeds.clickMenu(detail, R.id.menu_mail);
		assertEquals("No se ha encontrado un cliente de correo", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksInTheDescriptionOpenTheWebOrAMail() throws Exception {
		newsDetailActivity detail = openDetail();
		WebView description = (WebView) Feeds.shownPage((ViewPager) detail.findViewById(R.id.pager)).findViewById(R.id.description);
		// Calls the description's WebViewClient directly, as a tapped link would. An http link
		// must start an activity with it in the URL extra, and a mailto link must become
		// ACTION_SEND with the address in EXTRA_EMAIL.
		shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "http://y/enlace");
		assertEquals("http://y/enlace", shadowOf(detail).getNextStartedActivity().getStringExtra("URL"));
		shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "mailto:a@b.es");
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " a@b.es", mail.getAction() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
