/*
 * Drives the main activity under Robolectric against news rows inserted through the Feeds helpers.
 * It checks three things: the first page's list with its banner, the download and display of a row
 * image, and the detail pager that a row tap opens. Each test inserts rows, then builds and sets
 * up newsAppActivity and takes the first page's list. It then polls with Feeds.waitFor, because
 * the rows and images arrive asynchronously. Taps are checked through the activity shadow's
 * recorded intent, and that intent then builds newsDetailActivity directly.
 */
package com.belrarix.newsApp.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarix.newsApp.library.Feeds;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.activity.newsDetailActivity;
import com.belrarix.newsApp.library.newsAppActivity;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;
import com.google.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
	/**
	 * The rule instance is kept as a field so that its folder and helpers serve each test method.
	 */
	@Rule
	public final Feeds mFeeds = new Feeds();

	@Test
	public void theChannelPageListsItsRowsInOrderWithBanners() throws Exception {
		// The fourth argument runs from 6 down to 1 here, and the expected order below puts the
		// row given 1 first, so the list is checked against that column and not against insertion
		// order.
		for (int i = 1; i <= 6; i++)
			Feeds.insertNews(100 + i, 1, "Noticia " + i, 7 - i, "");
		// This row belongs to channel 2 and must not reach the first page: the count of 7 is the
		// six channel 1 news plus one banner.
		Feeds.insertNews(200, 2, "Otro canal", 1, "");

		newsAppActivity activity = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		final ListView list = Feeds.firstPageList(activity);
		Feeds.waitFor(() -> list.getAdapter().getCount() == 7);

		// A null entry marks the position expected to hold the banner, after the first two news;
		// six news bring no second banner.
		String[] expected = { "Noticia 6", "Noticia 5", null, "Noticia 4", "Noticia 3", "Noticia 2", "Noticia 1" };
		for (int position = 0; position < 7; position++) {
			// A null convertView makes the adapter build a fresh view for each position, so no
			// recycled row from another position is inspected.
			View row = list.getAdapter().getView(position, null, list);
			if (expected[position] == null)
				assertTrue(row instanceof AdView);
			else
				assertEquals(expected[position], ((TextView) row.findViewById(R.id.title)).getText().toString());
		}
	}

	@Test
	public void aServedImageIsDownloadedToItsFileAndShownInTheRow() throws Exception {
		final String url = Feeds.BASE + "news1.jpg";
		Feeds.insertNews(101, 1, "Con imagen", 1, url);

		newsAppActivity activity = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		final ListView list = Feeds.firstPageList(activity);
		// Child 0 is the leading banner, which a page with this single news gets, so the news row
		// is child 1.
		Feeds.waitFor(() -> list.getChildCount() > 0);
		final ImageView image = (ImageView) list.getChildAt(1).findViewById(R.id.image);
		// The row view carries its URL as the tag from the moment it is bound, before any bitmap
		// arrives.
		assertEquals(url, image.getTag());
		final int thumb = activity.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
		// Waiting for a width equal to thumbnail_size proves that the bitmap was both downloaded
		// and scaled for the list.
		Feeds.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == thumb);
		// The folder is the files directory path with "images" appended directly, and the file
		// name is the decimal hashCode of the URL; a change to either rule in the loader breaks
		// this lookup.
		File downloaded = new File(activity.getFilesDir().getAbsolutePath() + "images", String.valueOf(url.hashCode()));
		assertTrue(downloaded.length() > 0);

		// The detail reads the image from that file.
		list.performItemClick(list.getChildAt(1), 1, 0);
		// The list starts the detail for a result, so the intent is taken from the for-result
		// record and not from getNextStartedActivity.
		newsDetailActivity detail = Robolectric.buildActivity(newsDetailActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		Feeds.waitFor(() -> "Con imagen".equals(Feeds.shownTitle(pager)));
		ImageView detailImage = (ImageView) Feeds.shownPage(pager).findViewById(R.id.newsImage);
		assertEquals(View.VISIBLE, detailImage.getVisibility());
		assertTrue(detailImage.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void tappingARowOpensItsDetailAndSwipingShowsTheNext() throws Exception {
		Feeds.insertNews(101, 1, "Primera", 1, "");
		Feeds.insertNews(102, 1, "Segunda", 2, "");

		newsAppActivity activity = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		final ListView list = Feeds.firstPageList(activity);
		Feeds.waitFor(() -> list.getChildCount() == 3);
		// Row 0 is the banner (fewer news than the offset): taps on it do nothing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A tap on the banner position records no started activity at all.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// List position 1 maps to cursor position 0 once the single banner before it is
		// subtracted.
		assertEquals(0, intent.getIntExtra(newsDetailActivity.initBundle.POSITION, -1));
		// The channel name passed on is the first channel's, which the seeded channel table names
		// Portada.
		assertEquals("Portada", intent.getStringExtra(newsDetailActivity.initBundle.CHANNELNAME));

		newsDetailActivity detail = Robolectric.buildActivity(newsDetailActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		Feeds.waitFor(() -> "Primera".equals(Feeds.shownTitle(pager)));
		WebView description = (WebView) pager.getChildAt(0).findViewById(R.id.description);
		// The detail writes its description through loadDataWithBaseURL, so the shadow's last call
		// holds the HTML that was shown.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Texto de Primera"));

		// Page 1 follows the list order, so it holds Segunda; passing false jumps straight there
		// without a smooth scroll.
		pager.setCurrentItem(1, false);
		Feeds.waitFor(() -> "Segunda".equals(Feeds.shownTitle(pager)));
	}
}
