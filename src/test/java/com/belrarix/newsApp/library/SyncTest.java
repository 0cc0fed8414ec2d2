package com.belrarix.newsApp.library;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.belrarix.newsApp.library.activity.newsAppPreferencesActivity;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	@Rule
	public final Feeds mFeeds = new Feeds();

	@Test
	public void startSyncsNewsAndMediaAndStoresTheTime() throws Exception {
		mFeeds.write("news1.xml",
				Feeds.news("Primera", "http://example.com/1", "<p>Uno</p>", Feeds.HOUR, "<order>1</order>"),
				Feeds.news("Segunda", "http://example.com/2", "<p>Dos</p>", 2 * Feeds.HOUR, "<order>2</order>"));
		mFeeds.write("media.xml",
				Feeds.media("http://example.com/p.jpg", "image/jpeg", Feeds.BASE + "photo1.jpg", Feeds.HOUR, 1),
				Feeds.media("http://example.com/v.m4v", "video/x-m4v", Feeds.BASE + "photo1.jpg", Feeds.HOUR, 2));
		long before = System.currentTimeMillis();

		newsAppActivity activity = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Feeds.waitFor(() -> prefs.contains(newsAppPreferencesActivity.PREFS_LASTSYNC));

		Cursor news = activity.getContentResolver().query(newsAppDBClasses.NewsItemDB.CONTENT_URI, new String[] { "title" }, "channel=1", null, "orderNum asc");
		assertEquals(2, news.getCount());
		news.moveToFirst();
		assertEquals("Primera", news.getString(0));
		news.close();
		Cursor media = activity.getContentResolver().query(newsAppDBClasses.MediaItemDB.CONTENT_URI, new String[] { "type" }, "channel=3", null, "orderNum asc");
		assertEquals(2, media.getCount());
		media.close();
		assertEquals(true, prefs.getLong(newsAppPreferencesActivity.PREFS_LASTSYNC, 0) >= before);

		// The open news page reloaded: two rows and one banner.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		final ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.listView1);
		Feeds.waitFor(() -> list.getAdapter().getCount() == 3);
	}
}
