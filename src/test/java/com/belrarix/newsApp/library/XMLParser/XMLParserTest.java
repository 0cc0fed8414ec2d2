/*
 * Drives XMLParser over feed files written through the Feeds rule and checks the rows it leaves in
 * the news and media tables, read back through the ContentResolver. Each test writes a file and
 * parses it as channel 1 for news or 3 for media, sometimes twice to see how a second run merges
 * with stored rows. News rows are then read back one column at a time, sorted by link. The edge
 * cases covered are items older than THRESHOLD_AGE, items missing a field, and feeds that fail to
 * load or parse.
 */
package com.belrarix.newsApp.library.XMLParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.belrarix.newsApp.library.Feeds;
import com.belrarix.newsApp.library.classes.Channel;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {
	/**
	 * Thirty days, handed to the parser as now minus this age, so items dated 40 days back fall
	 * outside it.
	 */
	private static final long THRESHOLD_AGE = 30 * Feeds.DAY;

	@Rule
	public final Feeds mFeeds = new Feeds();
	private ContentResolver mResolver;

	@Before
	public void setUp() {
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Feed type 0 maps to channel 1 and any other type to channel 3, and news() filters on channel
	 * 1. The tests expect the returned value to be the number of items parsed, or -1 on failure.
	 */
	private int parse(String file, int feedType) {
		Channel channel = new Channel();
		channel._id = feedType == 0 ? 1 : 3;
		channel._URL = Feeds.BASE + file;
		channel._feedType = feedType;
		return new XMLParser(channel, System.currentTimeMillis() - THRESHOLD_AGE, RuntimeEnvironment.getApplication()).parse();
	}

	private List<String> news(String column) {
		Cursor c = mResolver.query(newsAppDBClasses.NewsItemDB.CONTENT_URI, new String[] { column }, "channel=1", null, "link asc");
		List<String> values = new ArrayList<String>();
		while (c.moveToNext())
			values.add(c.getString(0));
		c.close();
		return values;
	}

	@Test
	public void knownItemsAreUpdatedAndNewOnesInserted() throws Exception {
		mFeeds.write("a.xml", Feeds.news("Antes", "http://x/1", "d", Feeds.HOUR, ""));
		assertEquals(1, parse("a.xml", 0));
		// The stored link with a new title must replace its row rather than add one, and the
		// unseen link is inserted, leaving two rows.
		mFeeds.write("a.xml", Feeds.news("Después", "http://x/1", "d", Feeds.HOUR, ""), Feeds.news("Nueva", "http://x/2", "d", Feeds.HOUR, ""));
		parse("a.xml", 0);
		assertEquals(List.of("Después", "Nueva"), news("title"));
	}

	@Test
	public void oldItemsAreDeletedOrNotStoredAndMissingOnesLoseTheirOrder() throws Exception {
		mFeeds.write("a.xml", Feeds.news("Uno", "http://x/1", "d", Feeds.HOUR, "<order>1</order>"),
				Feeds.news("Dos", "http://x/2", "d", Feeds.HOUR, "<order>2</order>"));
		parse("a.xml", 0);
		// The second run sees Uno again but dated 40 days back, plus an equally old new item.
		// Uno's stored row must go, Vieja must never be stored, and Dos, absent from this feed,
		// stays with its order set to 1000.
		mFeeds.write("a.xml", Feeds.news("Uno", "http://x/1", "d", 40 * Feeds.DAY, "<order>1</order>"),
				Feeds.news("Vieja", "http://x/3", "d", 40 * Feeds.DAY, "<order>3</order>"));
		parse("a.xml", 0);
		assertEquals(List.of("Dos"), news("title"));
		assertEquals(List.of("1000"), news("orderNum"));
	}

	@Test
	public void itemsWithoutHttpLinkTitleOrDescriptionAreNotStored() throws Exception {
		// Only the fourth item survives, because an https link, an empty title or an empty
		// description each keeps an item out.
		mFeeds.write("a.xml", Feeds.news("Sin enlace http", "https://x/1", "d", Feeds.HOUR, ""),
				Feeds.news("", "http://x/2", "d", Feeds.HOUR, ""),
				Feeds.news("Sin descripción", "http://x/3", "", Feeds.HOUR, ""),
				Feeds.news("Completa", "http://x/4", "d", Feeds.HOUR, ""));
		parse("a.xml", 0);
		assertEquals(List.of("Completa"), news("title"));
	}

	@Test
	public void creatorPrefersAuthorAndImagePrefersTheJpegEnclosure() throws Exception {
		String jpeg = "<enclosure url=\"http://x/e.jpg\" type=\"image/jpeg\"/>";
		mFeeds.write("a.xml",
				Feeds.news("A", "http://x/1", "<img src=\"http://x/h.jpg\">d", Feeds.HOUR, "<dc:creator>Dc</dc:creator><author>\n Autor \n</author>" + jpeg),
				Feeds.news("B", "http://x/2", "<p>d<img src='http://x/h.jpg'/></p>", Feeds.HOUR, "<dc:creator>Dc</dc:creator>"),
				Feeds.news("C", "http://x/3", "<p>&#233;l &quot;y&quot;</p>", Feeds.HOUR, "<enclosure url=\"http://x/e.png\" type=\"image/png\"/>"),
				Feeds.news("D", "http://x/4", "d", Feeds.HOUR, "<enclosure url=\"http://x/e.bin\"/>"));
		parse("a.xml", 0);
		// Rows come back in link order A, B, C, D. An author tag wins over dc:creator and is
		// trimmed of its line breaks and spaces, and with neither tag the column is null.
		assertEquals(java.util.Arrays.asList("Autor", "Dc", null, null), news("creator"));
		// A jpeg enclosure beats an img in the description, and an img is used when no such
		// enclosure exists. A png or untyped enclosure with no img gives an empty string.
		assertEquals(List.of("http://x/e.jpg", "http://x/h.jpg", "", ""), news("image"));
		// The description column holds the text with tags stripped and references decoded, while
		// the xml column keeps the raw markup.
		assertEquals("él \"y\"", news("description").get(2));
		assertEquals("<p>&#233;l &quot;y&quot;</p>", news("xml").get(2));
	}

	@Test
	public void mediaTypeAndFormatComeFromTheEnclosure() throws Exception {
		mFeeds.write("m.xml", Feeds.media("http://x/p.jpg", "image/jpeg", "http://x/t1.jpg", Feeds.HOUR, 2),
				Feeds.media("http://x/v.m4v", "video/x-m4v", "http://x/t2.jpg", Feeds.HOUR, 1),
				Feeds.media("http://x/u.bin", "", "http://x/t3.jpg", Feeds.HOUR, 3).replace(" type=\"\"", ""));
		// The third enclosure has its type attribute cut out, yet it still counts among the three
		// items parsed.
		assertEquals(3, parse("m.xml", 1));
		// Sorting by orderNum puts the video, order 1, ahead of the jpeg, order 2.
		Cursor c = mResolver.query(newsAppDBClasses.MediaItemDB.CONTENT_URI, new String[] { "link", "type", "format", "image" }, "channel=3", null, "orderNum asc");
		assertEquals(3, c.getCount());
		c.moveToFirst();
		assertEquals("http://x/v.m4v 1 5 http://x/t2.jpg", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3));
		c.moveToNext();
		assertEquals("http://x/p.jpg 2 0 http://x/t1.jpg", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3));
		c.close();
	}

	@Test
	public void aFeedThatFailsLeavesItsRowsAlone() throws Exception {
		mFeeds.write("a.xml", Feeds.news("Uno", "http://x/1", "d", Feeds.HOUR, "<order>1</order>"));
		parse("a.xml", 0);
		// A missing file and a file ending in an unclosed item both return -1.
		assertEquals(-1, parse("missing.xml", 0));
		mFeeds.write("a.xml", Feeds.news("Otro", "http://x/2", "d", Feeds.HOUR, "") + "<item><title>roto");
		assertEquals(-1, parse("a.xml", 0));
		// After both failures the stored row keeps its title and its order 1, and the Otro item
		// read before the break is not kept.
		assertEquals(List.of("Uno"), news("title"));
		assertEquals(List.of("1"), news("orderNum"));
		assertFalse(news("title").contains("Otro"));
	}
}
