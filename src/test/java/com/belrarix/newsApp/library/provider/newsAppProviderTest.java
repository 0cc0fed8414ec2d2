/*
 * Exercises the app's ContentProvider through the application's ContentResolver. It covers the
 * seeded channels, insert, update and delete on the channel, news, media and agenda tables, and
 * MIME types and Uri matching. It also covers insert over an existing id, batches with failing
 * operations, and the check on channel entries read from resources. read returns one column of the
 * first row or null, and roundTrip chains insert, update and delete on the returned item Uri.
 */
package com.belrarix.newsApp.library.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.belrarix.newsApp.library.newsApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class newsAppProviderTest {
	private ContentResolver mResolver;

	@Before
	public void setUp() {
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * The column can be any SQL expression the projection accepts, as the "orderNum || ' ' ||
	 * favorite" read below shows; no row gives null.
	 */
	private String read(Uri uri, String column) {
		Cursor c = mResolver.query(uri, new String[] { column }, null, null, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/**
	 * Update and delete go through the item Uri, so each must touch exactly one row; after the
	 * delete, read finds no row and gives null.
	 */
	private Uri roundTrip(Uri table, ContentValues values, String column, String newValue) {
		Uri item = mResolver.insert(table, values);
		assertEquals(values.getAsString(column), read(item, column));
		ContentValues update = new ContentValues();
		update.put(column, newValue);
		assertEquals(1, mResolver.update(item, update, null, null));
		assertEquals(newValue, read(item, column));
		assertEquals(1, mResolver.delete(item, null, null));
		assertNull(read(item, column));
		return item;
	}

	@Test
	public void channelsAndItemsGoThroughTheResolver() {
		// The database starts with four channels; ordered by _id, the last is Favoritos with
		// feedType 4.
		Cursor channels = mResolver.query(newsAppDBClasses.ChannelDB.CONTENT_URI, new String[] { "name", "feedType" }, null, null, "_id asc");
		assertEquals(4, channels.getCount());
		channels.moveToLast();
		assertEquals("Favoritos 4", channels.getString(0) + " " + channels.getInt(1));
		channels.close();

		ContentValues channel = new ContentValues();
		channel.put("name", "Cultura");
		channel.put("enable", 1);
		channel.put("feedType", 0);
		channel.put("data", "http://x/feed.xml");
		// A new channel gets id 5, right after the four seeded ones.
		assertEquals("5", roundTrip(newsAppDBClasses.ChannelDB.CONTENT_URI, channel, "name", "Ocio").getLastPathSegment());

		ContentValues news = new ContentValues();
		news.put("channel", 1);
		news.put("link", "http://x/1");
		news.put("title", "Uno");
		roundTrip(newsAppDBClasses.NewsItemDB.CONTENT_URI, news, "title", "Dos");

		ContentValues media = new ContentValues();
		media.put("channel", 3);
		media.put("link", "http://x/m.jpg");
		roundTrip(newsAppDBClasses.MediaItemDB.CONTENT_URI, media, "link", "http://x/n.jpg");

		ContentValues agenda = new ContentValues();
		agenda.put("channel", 1);
		agenda.put("link", "http://x/a");
		agenda.put("title", "Concierto");
		roundTrip(newsAppDBClasses.AgendaItemDB.CONTENT_URI, agenda, "title", "Teatro");
	}

	@Test
	public void typesForCollectionsAndItemsAndUnknownUris() {
		assertEquals(newsAppDBClasses.ChannelDB.CONTENT_TYPE, mResolver.getType(newsAppDBClasses.ChannelDB.CONTENT_URI));
		assertEquals(newsAppDBClasses.ChannelDB.CONTENT_ITEM_TYPE, mResolver.getType(newsAppDBClasses.ChannelDB.buildChannelUri("1")));
		assertEquals(newsAppDBClasses.NewsItemDB.CONTENT_ITEM_TYPE, mResolver.getType(newsAppDBClasses.NewsItemDB.buildItemUri("1")));
		assertEquals(newsAppDBClasses.MediaItemDB.CONTENT_TYPE, mResolver.getType(newsAppDBClasses.MediaItemDB.CONTENT_URI));
		assertEquals(newsAppDBClasses.AgendaItemDB.CONTENT_ITEM_TYPE, mResolver.getType(newsAppDBClasses.AgendaItemDB.buildItemUri("a")));
		// A path that matches no table makes getType throw rather than return null.
		assertThrows(UnsupportedOperationException.class, () -> mResolver.getType(Uri.parse("content://com.belrarix.newsApp.library/other")));

		// channel ids are digits only; item ids are any segment.
		assertThrows(UnsupportedOperationException.class, () -> mResolver.query(newsAppDBClasses.ChannelDB.buildChannelUri("abc"), null, null, null, null));
		Cursor c = mResolver.query(newsAppDBClasses.NewsItemDB.buildItemUri("abc"), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void itemUrisReplaceTheSelectionAndInsertReplacesAnExistingId() {
		// The selection names another channel, but the item Uri wins.
		assertEquals("Favoritos", read(newsAppDBClasses.ChannelDB.buildChannelUri("4"), "name"));
		// The selection asks for _id 1, Portada, yet the row returned is channel 4, because the
		// Uri's id replaces the selection.
		Cursor c = mResolver.query(newsAppDBClasses.ChannelDB.buildChannelUri("4"), new String[] { "name" }, "_id=?", new String[] { "1" }, null);
		c.moveToFirst();
		assertEquals("Favoritos", c.getString(0));
		c.close();

		ContentValues news = new ContentValues();
		news.put("_id", 7);
		news.put("channel", 1);
		news.put("link", "http://x/1");
		news.put("title", "Primera");
		mResolver.insert(newsAppDBClasses.NewsItemDB.CONTENT_URI, news);
		news.put("title", "Segunda");
		// A second insert with _id 7 replaces the row instead of failing, and returns the same id.
		assertEquals("7", mResolver.insert(newsAppDBClasses.NewsItemDB.CONTENT_URI, news).getLastPathSegment());
		assertEquals("Segunda", read(newsAppDBClasses.NewsItemDB.buildItemUri("7"), "title"));
		// The replacing insert gave neither orderNum nor favorite, and those columns come back as
		// 1000 and 0.
		assertEquals("1000 0", read(newsAppDBClasses.NewsItemDB.buildItemUri("7"), "orderNum || ' ' || favorite"));
	}

	@Test
	public void aBatchKeepsTheOperationsBesideAConstraintFailure() throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(newsAppDBClasses.NewsItemDB.CONTENT_URI).withValue("channel", 1).withValue("link", "http://x/1").build());
		// link is NOT NULL
		ops.add(ContentProviderOperation.newUpdate(newsAppDBClasses.ChannelDB.buildChannelUri("1")).withValue("name", null).build());
		ops.add(ContentProviderOperation.newUpdate(newsAppDBClasses.ChannelDB.buildChannelUri("2")).withValue("enable", 0).build());
		// An insert without its link fails too, and gives no Uri.
		ops.add(ContentProviderOperation.newInsert(newsAppDBClasses.NewsItemDB.CONTENT_URI).withValue("channel", 1).build());
		// Failed operations yield null results while the ones beside them still apply: operation 1
		// leaves channel 1 named Portada, operation 2 disables channel 2, and operation 0's row is
		// readable.
		ContentProviderResult[] results = mResolver.applyBatch("com.belrarix.newsApp.library", ops);
		assertNull(results[1]);
		assertNull(results[3]);
		assertEquals("Portada", read(newsAppDBClasses.ChannelDB.buildChannelUri("1"), "name"));
		assertEquals("0", read(newsAppDBClasses.ChannelDB.buildChannelUri("2"), "enable"));
		assertEquals("http://x/1", read(results[0].uri, "link"));
	}

	/** An application whose channel entries hold three items instead of four. */
	public static class ThreeItemChannelsApp extends newsApp {
		/**
		 * The returned Resources answer every string array with the same three items, so each
		 * channel entry read from resources is one item short.
		 */
		@Override
		public Resources getResources() {
			Resources base = super.getResources();
			// The wrapper shares the base assets, metrics and configuration, so only string arrays
			// differ.
			return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					return new String[] { "Portada", "http://x/feed.xml", "1" };
				}
			};
		}
	}

	@Test
	@Config(application = ThreeItemChannelsApp.class)
	public void aChannelEntryWithoutFourItemsStopsTheCreation() {
		// The first query makes the provider build its channel table, and there the three-item
		// entry throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> mResolver.query(newsAppDBClasses.ChannelDB.CONTENT_URI, null, null, null, null));
	}
}
