package com.belrarix.newsApp.library;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsOnePagePerEnabledChannelAndFavourites() {
		newsAppActivity activity = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("Portada", pager.getAdapter().getPageTitle(0));
		assertEquals("Deportes", pager.getAdapter().getPageTitle(1));
		assertEquals("Multimedia", pager.getAdapter().getPageTitle(2));
		assertEquals("Favoritos", pager.getAdapter().getPageTitle(3));
	}
}
