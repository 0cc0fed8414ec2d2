/*
 * Tests the media channel. It covers the grid on the main screen's third page, mediaDetailActivity
 * showing an image in a WebView or a video in the VideoView, the player's error dialogs,
 * recreation, and the large-screen pane. setUp inserts one image and one video row in channel 3
 * through insertMedia. The video tests drive the VideoView's listeners by hand with Robolectric's
 * shadow media player, since no real playback happens.
 */
package com.belrarix.newsApp.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrarix.newsApp.library.Feeds;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.UIUtils.VideoView;
import com.belrarix.newsApp.library.activity.mediaDetailActivity;
import com.belrarix.newsApp.library.classes.MediaItem;
import com.belrarix.newsApp.library.newsAppActivity;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;
import com.belrarix.newsApp.library.utils.UpdateToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@Before
	public void setUp() {
		Feeds.resetImageLoader();
		insertMedia(201, "http://x/foto.jpg", MediaItem.IMAGE, 1);
		insertMedia(202, "http://x/video.m4v", MediaItem.VIDEO, 2);
	}

	private static void insertMedia(int id, String link, int type, int order) {
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("channel", 3);
		cv.put("link", link);
		cv.put("image", "http://x/thumb" + id + ".jpg");
		cv.put("type", type);
		cv.put("orderNum", order);
		RuntimeEnvironment.getApplication().getContentResolver().insert(newsAppDBClasses.MediaItemDB.CONTENT_URI, cv);
	}

	@Test
	public void theGridShowsTheMediaWithTypeIconsAndOpensAnImage() throws Exception {
		newsAppActivity main = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Page 2 holds the media grid, and the wait lasts until both cells exist.
		pager.setCurrentItem(2, false);
		Feeds.waitFor(() -> main.findViewById(R.id.gridView1) != null && ((GridView) main.findViewById(R.id.gridView1)).getChildCount() == 2);
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// Each cell's type icon must come from the drawable matching its row's type.
		assertEquals(R.drawable.media_type_image, shadowOf(((ImageView) grid.getChildAt(0).findViewById(R.id.mediaTypeImage)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.media_type_video, shadowOf(((ImageView) grid.getChildAt(1).findViewById(R.id.mediaTypeImage)).getDrawable()).getCreatedFromResId());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The detail intent carries the row id in the "id" extra.
		assertEquals(201, intent.getIntExtra("id", 0));
		mediaDetailActivity detail = Robolectric.buildActivity(mediaDetailActivity.class, intent).setup().get();
		Feeds.waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.mediaImageView)).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf((WebView) detail.findViewById(R.id.mediaImageView)).getLastLoadDataWithBaseURL().data;
		// An image is loaded as HTML into the WebView, with the link in an img tag on a black
		// background, and the video view is hidden.
		assertTrue(html.contains("<img src=\"http://x/foto.jpg\"") && html.contains("bgcolor=\"#000000\""));
		assertEquals(View.GONE, detail.findViewById(R.id.mediaVideoView).getVisibility());
	}

	private mediaDetailActivity openVideo() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), mediaDetailActivity.class).putExtra("id", 202);
		mediaDetailActivity detail = Robolectric.buildActivity(mediaDetailActivity.class, intent).setup().get();
		// Waits until the detail has handed the video link to the VideoView.
		Feeds.waitFor(() -> "http://x/video.m4v".equals(shadowOf((VideoView) detail.findViewById(R.id.mediaVideoView)).getVideoURIString()));
		return detail;
	}

	@Test
	public void aVideoIsPreparedRewoundAndStarted() throws Exception {
		mediaDetailActivity detail = openVideo();
		VideoView video = (VideoView) detail.findViewById(R.id.mediaVideoView);
		assertNull(shadowOf((WebView) detail.findViewById(R.id.mediaImageView)).getLastLoadDataWithBaseURL());
		// Hides the page and pauses, so the checks below can see the prepare and seek steps bring
		// it back.
		detail.findViewById(R.id.fragment_detail).setVisibility(View.INVISIBLE);
		video.pause();

		// Gives the link a 1000 ms duration and no preparation delay, so the shadow player accepts
		// it as a data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://x/video.m4v"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("http://x/video.m4v");
		// Preparing must not start the video. The state stays PAUSE until the seek completes, then
		// it turns to START and the page is visible again.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		shadowOf(player).invokeSeekCompleteListener();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fragment_detail).getVisibility());
	}

	@Test
	public void playerErrorsShowTheDialogOnlyOfflineOrWhenTheServerDied() throws Exception {
		mediaDetailActivity detail = openVideo();
		MediaPlayer.OnErrorListener errors = shadowOf((VideoView) detail.findViewById(R.id.mediaVideoView)).getOnErrorListener();
		MediaPlayer player = new MediaPlayer();

		// With a network, an unknown IO error returns false and shows no dialog, while a
		// server-died error returns true and shows the connection message.
		assertFalse(errors.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(errors.onError(player, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0));
		assertEquals("Error con la conexión al servidor.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline. The same IO error now returns true with the
		// no-internet dialog, whose OK button finishes the activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(errors.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No se tiene conexión a internet.", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aRecreatedDetailShowsOneFragmentAndAnotherHostCanDropTheGrid() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), mediaDetailActivity.class).putExtra("id", 201);
		ActivityController<mediaDetailActivity> controller = Robolectric.buildActivity(mediaDetailActivity.class, intent).setup();
		// After recreate, the container must hold exactly one child, so the restored fragment is
		// not shown beside a second new one.
		controller.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragmentContainer)).getChildCount());

		// Adds a grid fragment for channel 3 to the detail's container and then tears the activity
		// down. This checks that a host other than the main screen can drop the grid without an
		// exception.
		mediaListFragment grid = new mediaListFragment();
		Bundle args = new Bundle();
		args.putInt(mediaListFragment.initBundle.CHANNEL, 3);
		grid.setArguments(args);
		controller.get().getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, grid).commit();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
	}

	/**
	 * Id of the item in the large-screen detail pane, or 0 while no pane fragment exists.
	 */
	private int paneItem(newsAppActivity main) {
		Fragment pane = main.getSupportFragmentManager().findFragmentById(R.id.detailFragmentLayout);
		return pane == null ? 0 : pane.getArguments().getInt("id");
	}

	@Test
	@Config(qualifiers = "large")
	public void aDetailAskedBeforeTheGridLoadsIsShownOnceAndATapStaysThroughAReload() throws Exception {
		newsAppActivity main = Robolectric.buildActivity(newsAppActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
		// The detail request for channel 3 goes out right after the page switch, before the grid
		// has loaded, and the pane must still end up showing the first item, 201.
		main.getObservable().notifyObservers(UpdateToken.updateDetail(3));
		Feeds.waitFor(() -> paneItem(main) == 201);

		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// Tapping the second cell puts 202 in the pane.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(202, paneItem(main));
		// A new row with order 0 joins the grid. After the channel reload shows three cells, the
		// pane must still hold 202 instead of falling back to the first item.
		insertMedia(203, "http://x/nueva.jpg", MediaItem.IMAGE, 0);
		main.getObservable().notifyObservers(UpdateToken.updateChannel(3));
		Feeds.waitFor(() -> grid.getChildCount() == 3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(202, paneItem(main));
	}
}
