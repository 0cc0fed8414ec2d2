package com.belrarix.newsApp.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrarix.newsApp.library.loader.ImageLoaderManager;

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
 * Test helper: feeds with dates relative to now, served by the feed stand-in on its default port.
 */
public class Feeds {
	public static final String BASE = "http://localhost:" + FeedServer.DEFAULT_PORT + "/";
	public static final long HOUR = 60 * 60 * 1000L;
	public static final long DAY = 24 * HOUR;

	public final File folder;
	private final FeedServer mServer;

	public Feeds() throws IOException {
		folder = Files.createTempDirectory("feeds").toFile();
		for (String image : new String[] { "news1.jpg", "news2.jpg", "photo1.jpg" })
			Files.copy(new File("stubs/feeds", image).toPath(), new File(folder, image).toPath(), StandardCopyOption.REPLACE_EXISTING);
		mServer = new FeedServer(FeedServer.DEFAULT_PORT, folder);
		mServer.start();
		resetImageLoader();
	}

	public void stop() {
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
}
