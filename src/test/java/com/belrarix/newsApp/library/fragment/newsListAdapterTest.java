/*
 * Checks how newsListAdapter places banner positions among the rows of a MatrixCursor. The adapter
 * is given ad parameters 5 and 2. Each position is rendered as "ad" or as the cursor row found by
 * subtracting calculateOffsetForIndex, so one string shows the whole layout.
 */
package com.belrarix.newsApp.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.MatrixCursor;

import com.belrarix.newsApp.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class newsListAdapterTest {

	private newsListAdapter adapter(int news, boolean ads) {
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "description", "title", "image" });
		for (int i = 0; i < news; i++)
			c.addRow(new Object[] { i, "d" + i, "t" + i, "" });
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The from/to arrays bind only the title column to R.id.title; the final flags are 0.
		newsListAdapter adapter = new newsListAdapter(activity, R.layout.news_list_item, c, new String[] { "title" }, new int[] { R.id.title }, 0);
		// With 5 and 2 the expected layouts put the first banner at position 2 and each further
		// banner five positions after the last.
		adapter.setAdsParameters(ads, 5, 2);
		return adapter;
	}

	private String layout(newsListAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			sb.append(adapter.isAdAtIndex(i) ? "ad" : String.valueOf(i - adapter.calculateOffsetForIndex(i))).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void withoutAdsPositionsAreRows() {
		newsListAdapter adapter = adapter(4, false);
		assertEquals(4, adapter.getCount());
		assertEquals("0 1 2 3", layout(adapter));
	}

	@Test
	public void adsRepeatFromTheOffset() {
		// Ten news give 12 positions with banners at 2 and 7; no banner trails the last news, so
		// position 12 does not exist.
		assertEquals("0 1 ad 2 3 4 5 ad 6 7 8 9", layout(adapter(10, true)));
		assertEquals("0 1 ad 2", layout(adapter(3, true)));
	}

	@Test
	public void fewerNewsThanTheOffsetGiveOneLeadingAd() {
		// Two news give a leading banner at 0; position 2 then has one banner before it and maps
		// to row 1.
		newsListAdapter adapter = adapter(2, true);
		assertEquals(3, adapter.getCount());
		assertTrue(adapter.isAdAtIndex(0));
		assertFalse(adapter.isAdAtIndex(2));
		assertEquals(1, adapter.calculateOffsetForIndex(2));
		// An empty cursor yields no positions at all, not a lone banner.
		assertEquals(0, adapter(0, true).getCount());
	}
}
