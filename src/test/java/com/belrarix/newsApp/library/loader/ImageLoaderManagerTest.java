/*
 * Tests the per-channel request queues of ImageLoaderManager and the wait loop of ImageLoader.
 * displayImage files a request under a channel, and setQueues decides which channels keep a queue.
 * onEmptyQueue hands the loader the next queue to work on. The first test only inspects queues,
 * while the second runs the real loader against files the Feeds rule serves. The third drives
 * ImageLoader directly with a listener that supplies work at the last moment.
 */
package com.belrarix.newsApp.library.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderManagerTest {
	@Rule
	public final Feeds mFeeds = new Feeds();
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	private ImageView view(String url) {
		ImageView iv = new ImageView(mActivity);
		// The tag holds the URL, as list rows do, so a request is tied to the view it should fill.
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
		// The returned list is the manager's own queue, so clearing it leaves nothing queued and
		// the next onEmptyQueue gives null.
		m.onEmptyQueue().clear();
		assertNull(m.onEmptyQueue());
	}

	@Test
	public void aFailedDownloadLeavesTheViewAndTheLoaderGoesOn() throws Exception {
		ImageLoaderManager m = new ImageLoaderManager(mActivity);
		m.setQueues(new ArrayList<Integer>(Arrays.asList(1)));
		// Unlike the first test, this one starts loading for channel 1, so requests are actually
		// fetched.
		m.loadChannelImages(1);
		ColorDrawable placeholder = new ColorDrawable(0);
		ImageView missing = view(Feeds.BASE + "missing.jpg");
		missing.setImageDrawable(placeholder);
		m.displayImage(1, Feeds.BASE + "missing.jpg", missing, ImageLoaderManager.ImageType.NEWS_LIST, 0);
		final ImageView served = view(Feeds.BASE + "news1.jpg");
		m.displayImage(1, Feeds.BASE + "news1.jpg", served, ImageLoaderManager.ImageType.NEWS_LIST, 1);
		Feeds.waitFor(() -> served.getDrawable() instanceof BitmapDrawable);
		// The failed request left its view's drawable untouched, and the request queued after it
		// was still served.
		assertSame(placeholder, missing.getDrawable());
	}

	@Test
	public void aQueueSetJustBeforeTheLoaderWaitsIsStillLoaded() throws Exception {
		final ImageLoader loader = new ImageLoader(mActivity);
		final ArrayList<ImageLoader.ImageLoaderClass> queue = new ArrayList<ImageLoader.ImageLoaderClass>();
		// The URL is a plain file path, which the loader reads for both the URL and the file, with
		// the cache off.
		final String file = mFeeds.folder + "/news1.jpg";
		queue.add(new ImageLoader.ImageLoaderClass() {
			public String getUrl() { return file; }
			public String getFileUri() { return file; }
			public boolean useCache() { return false; }
		});
		final CountDownLatch loaded = new CountDownLatch(1);
		loader.setImageLoaderListener(new ImageLoader.ImageLoaderListener() {
			// mQueued switches once, so the queue is handed over a single time and later requeue
			// calls return it.
			private boolean mQueued;
			public ArrayList<ImageLoader.ImageLoaderClass> onNeedRequeue() {
				return mQueued ? queue : new ArrayList<ImageLoader.ImageLoaderClass>();
			}
			public ArrayList<ImageLoader.ImageLoaderClass> onEmptyQueue() {
				// The queue arrives after the loader found nothing, before it waits.
				if (!mQueued) {
					mQueued = true;
					loader.setQueue(queue);
				}
				return null;
			}
			public void onBitmapLoaded(ImageLoader.ImageLoaderClass image, Bitmap bitmap) {
				loaded.countDown();
			}
		});
		// An empty first queue sends the loader straight to onEmptyQueue. There the listener
		// installs the real queue, and the test passes only if the loader picks it up instead of
		// waiting indefinitely.
		loader.setQueue(new ArrayList<ImageLoader.ImageLoaderClass>());
		assertTrue(loaded.await(5, TimeUnit.SECONDS));
	}
}
