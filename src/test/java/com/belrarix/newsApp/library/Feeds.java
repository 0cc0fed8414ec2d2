package com.belrarix.newsApp.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.belrarix.newsApp.library.fragment.newsListAdapter;
import com.belrarix.newsApp.library.loader.ImageLoaderManager;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Test helper: feeds with dates relative to now, served by the feed stand-in on its default port
 * while the test that holds it as a rule runs.
 */
public class Feeds extends ExternalResource {
	public static final String BASE = "http://localhost:" + FeedServer.DEFAULT_PORT + "/";
	public static final long HOUR = 60 * 60 * 1000L;
	public static final long DAY = 24 * HOUR;

	public File folder;
	private FeedServer mServer;

	@Override
	protected void before() throws IOException {
		folder = Files.createTempDirectory("feeds").toFile();
		for (String image : new String[] { "news1.jpg", "news2.jpg", "photo1.jpg" })
			Files.copy(new File("stubs/feeds", image).toPath(), new File(folder, image).toPath(), StandardCopyOption.REPLACE_EXISTING);
		mServer = new FeedServer(FeedServer.DEFAULT_PORT, folder);
		mServer.start();
		resetImageLoader();
	}

	@Override
	protected void after() {
		mServer.stop();
	}

	public void write(String name, String... items) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><title>t</title>\n");
		for (String item : items)
			sb.append(item).append('\n');
		sb.append("</channel></rss>\n");
		Files.write(new File(folder, name).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	public static String date(long ageMillis) {
		return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - ageMillis));
	}

	/** A news item; extra is added inside the item as it is. */
	public static String news(String title, String link, String description, long ageMillis, String extra) {
		return "<item><title>\n  " + title + "</title><link>" + link + "</link><description><![CDATA[" + description
				+ "]]></description><pubDate>" + date(ageMillis) + "</pubDate>" + extra + "</item>";
	}

	public static String media(String link, String type, String image, long ageMillis, int order) {
		return "<item><itunes:image href=\"" + image + "\"/><enclosure url=\"" + link + "\" type=\"" + type
				+ "\"/><pubDate>" + date(ageMillis) + "</pubDate><order>" + order + "</order></item>";
	}

	/** The image loader is a process-wide singleton: each test starts with a new one, as the app does. */
	public static void resetImageLoader() {
		try {
			Field f = ImageLoaderManager.class.getDeclaredField("_singleton");
			f.setAccessible(true);
			f.set(null, null);
			ImageLoaderManager.getSingleton(RuntimeEnvironment.getApplication());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}

	public static void insertNews(int id, int channel, String title, int order, String image) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("channel", channel);
		cv.put("title", title);
		cv.put("description", "Texto de " + title);
		cv.put("xml", "<p>Texto de " + title + "</p>");
		cv.put("link", "http://x/" + id);
		cv.put("orderNum", order);
		cv.put("pubdate", System.currentTimeMillis());
		cv.put("image", image);
		RuntimeEnvironment.getApplication().getContentResolver().insert(newsAppDBClasses.NewsItemDB.CONTENT_URI, cv);
	}

	/** The list of the main screen's page for a channel, or null while that page is not built. */
	public static ListView pageList(newsAppActivity activity, int channel) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listView1);
			if (list != null && ((newsListAdapter) list.getAdapter()).mChannel == channel)
				return list;
		}
		return null;
	}

	public static ListView firstPageList(newsAppActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		return (ListView) pager.getChildAt(0).findViewById(R.id.listView1);
	}

	/** The page of the pager on screen. */
	public static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() - pager.getScrollX() == 0 || pager.getChildCount() == 1)
				return page;
		}
		return null;
	}

	public static String shownTitle(ViewPager pager) {
		View page = shownPage(pager);
		return page == null ? null : ((TextView) page.findViewById(R.id.title)).getText().toString();
	}

	/** Selects the options menu item the action bar shows, as a tap on it does. */
	public static boolean clickMenu(Activity activity, int id) throws ReflectiveOperationException {
		Object sherlock = field(activity, "mSherlock");
		MenuWrapper menu = (MenuWrapper) field(sherlock, "mMenu");
		return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.unwrap().findItem(id));
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
