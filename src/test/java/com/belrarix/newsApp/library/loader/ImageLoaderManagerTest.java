package com.belrarix.newsApp.library.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.belrarix.newsApp.library.Feeds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderManagerTest {
	@Rule
	public final Feeds mFeeds = new Feeds();
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	private ImageView view(String url) {
		ImageView iv = new ImageView(mActivity);
		iv.setTag(url);
		return iv;
	}

	private void queue(ImageLoaderManager m, int channel, String url) {
		m.displayImage(channel, url, view(url), ImageLoaderManager.ImageType.MEDIA_LIST, 0);
	}

	@Test
	public void queuesFollowTheChannelsAndEmptyOnesPassToTheNearest() {
		ImageLoaderManager m = new ImageLoaderManager(mActivity);
		// Channel 0 stands for the last channel loaded; nothing starts the loader thread here.
		m.setQueues(new ArrayList<Integer>(Arrays.asList(-3, -2, 0, 4, 8)));
		queue(m, 8, "http://x/8");
		queue(m, -2, "http://x/-2");
		assertEquals("http://x/-2", m.onEmptyQueue().get(0).getUrl());

		// Dropped channels lose their queues and requests for them are dropped too.
		m.setQueues(new ArrayList<Integer>(Arrays.asList(0, 8)));
		queue(m, -2, "http://x/-2b");
		m.setQueues(new ArrayList<Integer>(Arrays.asList(0, 8, 4)));
		assertEquals("http://x/8", m.onEmptyQueue().get(0).getUrl());
		m.onEmptyQueue().clear();
		assertNull(m.onEmptyQueue());
	}

	@Test
	public void aFailedDownloadLeavesTheViewAndTheLoaderGoesOn() throws Exception {
		ImageLoaderManager m = new ImageLoaderManager(mActivity);
		m.setQueues(new ArrayList<Integer>(Arrays.asList(1)));
		m.loadChannelImages(1);
		ColorDrawable placeholder = new ColorDrawable(0);
		ImageView missing = view(Feeds.BASE + "missing.jpg");
		missing.setImageDrawable(placeholder);
		m.displayImage(1, Feeds.BASE + "missing.jpg", missing, ImageLoaderManager.ImageType.NEWS_LIST, 0);
		final ImageView served = view(Feeds.BASE + "news1.jpg");
		m.displayImage(1, Feeds.BASE + "news1.jpg", served, ImageLoaderManager.ImageType.NEWS_LIST, 1);
		Feeds.waitFor(() -> served.getDrawable() instanceof BitmapDrawable);
		assertSame(placeholder, missing.getDrawable());
	}
}
