/*
 * Shows one media row, found by id, either as a playing video or as an image inside a WebView. The
 * id comes from the fragment arguments or saved state and serves as both the loader id and the
 * query parameter. When the single matching row arrives, a SimpleCursorAdapter binds it straight
 * into the fragment's own view, and MediaItemBinder picks the video or image path from the row's
 * type column. Prepared video seeks to 0 and restarts once the seek completes; that, and the
 * WebView's load or error, reveal the detail container, while connectivity or server-death errors
 * show a dialog.
 */
package com.belrarix.newsApp.library.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;

import com.actionbarsherlock.app.SherlockFragment;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.UIUtils.VideoView;
import com.belrarix.newsApp.library.activity.mediaDetailActivity;
import com.belrarix.newsApp.library.classes.MediaItem;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;
import com.belrarix.newsApp.library.utils.Utils;

public class mediaDetailFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

	public interface initBundle {
		public static final String ITEMID = "id";
	}
	
	/**
	 * Column positions matching the projection in onCreateLoader: _id, link, type.
	 */
	interface cursorIndex {
		public static final int id = 0;
		public static final int link = 1;
		public static final int type = 2;
	}
	
	private int mId;
    private SimpleCursorAdapter mAdapter;

    private MediaController mController;
    private VideoView mVideoView;
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// No item to show: hide the loading indicator
		if (getArguments() == null && savedInstanceState == null) {
			mId = -1;
			if (getView() != null) {
				View v = getView().findViewById(R.id.cargandoPB);
				if (v != null)
					v.setVisibility(View.INVISIBLE);
			}
		} else {
			// Arguments win over saved state; saved state is read only when the fragment was
			// recreated without arguments.
			if (getArguments() != null)
				mId = getArguments().getInt(initBundle.ITEMID);
			else if (savedInstanceState != null)
				mId = savedInstanceState.getInt(initBundle.ITEMID);
			
			// Both target views map to the link column; the binder uses the type column to decide
			// which of them actually shows it.
			mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.media_detail_layout, null, new String[] { "link", "link" }, new int[] { R.id.mediaVideoView, R.id.mediaImageView }, 0);
			mAdapter.setViewBinder(new MediaItemBinder());
			
			// The item id doubles as the loader id, which onCreateLoader turns into the _id
			// filter.
			getLoaderManager().initLoader(mId, null, this);
		}
	
        setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so a fragment recreated without arguments reloads the same item.
		outState.putInt(initBundle.ITEMID, mId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.media_detail_fragment, container, false);
		VideoView videoView = (VideoView)root.findViewById(R.id.mediaVideoView);
        if (videoView != null) {
            videoView.setOnErrorListener(this);
        }        		
		return root;
	}



	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = newsAppDBClasses.MediaItemDB.CONTENT_URI;
		// Selects only the row with this _id; the column order here is what cursorIndex relies on.
		return new CursorLoader(getSherlockActivity(), uri, new String[] { "_id", "link", "type" }, "_id=?", new String[] { String.valueOf(id) }, null);
	}

	/* 
	 * callback once we finish our Loader query. 
	 * If we have more than 1 entry for that id, something went wrong.
	*/
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Zero or several rows leave the adapter without a cursor and the view unbound.
		if (data.getCount() == 1) {
			if (data.moveToPosition(0)) {
				// Swap the new cursor in.  
				// The framework will take care of closing the
				// old cursor once we return.
				mAdapter.swapCursor(data);
				// The adapter backs no list, so bindView is called directly on the fragment's root
				// view, which runs the binder for each mapped view.
				mAdapter.bindView(getView(), getSherlockActivity(), data);
			} else {
				throw new IllegalStateException("couldn't move cursor to position 0");
			}
		} else {
			// Swap the new cursor in.  
			// The framework will take care of closing the
			// old cursor once we return.
			mAdapter.swapCursor(null);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        mAdapter.swapCursor(null);
	}

	private class MediaItemBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor cursor, int index) {

			// Read for both target views, since each decides visibility or content from the media
			// type.
			int type = cursor.getInt(cursorIndex.type);
			
			// Is a Video
			if (view.getId() == R.id.mediaVideoView) {
				if (type != MediaItem.VIDEO) {
					// Non-video rows hide the player entirely.
					view.setVisibility(View.GONE); 
				} else {
					String myVideoUrl = cursor.getString(index);
					try {
						mVideoView = (VideoView) view;
						
					    view.setBackgroundColor(Color.TRANSPARENT);
					    mController = new MediaController(getSherlockActivity());
					    mController.setAnchorView(mVideoView);
						Uri video = Uri.parse(myVideoUrl);
				        mVideoView.setMediaController(mController);
	                    // Listeners are attached before setVideoURI so preparation and errors of
	                    // this source reach onPrepared and onError.
	                    mVideoView.setOnPreparedListener(mediaDetailFragment.this);
	                    mVideoView.setOnErrorListener(mediaDetailFragment.this);
	                    mVideoView.setVideoURI(video);
				        mVideoView.requestFocus();			            
				        mVideoView.start();
				    } catch (Exception e) {
				        System.out.println("Video Play Error :" + e.toString());
				    }
				}
				// Returning true marks the view as handled even when hidden, so the adapter
				// applies no default binding to it.
				return true;
			} else if (view.getId() == R.id.mediaImageView) {
				// Only image rows load the WebView; for other types it is left untouched.
				if (type == MediaItem.IMAGE) {
					String link = cursor.getString(index);
					WebView wb = (WebView) view;
					wb.setWebViewClient(new MediaWebClient());
					wb.loadDataWithBaseURL("", getHTMLforImage(link), "text/html", "utf-8", link);
					wb.getSettings().setBuiltInZoomControls(true);
					wb.getSettings().setLoadWithOverviewMode(true);
					wb.getSettings().setUseWideViewPort(true);
					wb.setBackgroundColor(getResources().getColor(R.color.media_background));
				}
				return true;
			}
			
			return false;
		}
	}

	/**
	 * Builds a page that centers the image, 700 pixels wide, in a full-height table. The color
	 * resource string is used without its first three characters, so a value written as #FF336699
	 * becomes the hex code 336699 for both the body and table backgrounds.
	 */
	private String getHTMLforImage(String src) {
		String color = getResources().getString(R.color.media_background);
		return "<body bgcolor=\"#" + color.substring(3) + "\">" 
				+ "<table style=\"height:100%;\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" align=\"center\" bgcolor=#" + color.substring(3) + ">"
				+ "<tr>" 
				+ "<td style=\"vertical-align:middle;\">" 
				+ "	<img src=\"" + src + "\" width=\"700\">" 
				+ "</td>" 
				+ "</tr>" 
				+ "</table>" 
				+ "</body>";
	}
	
	/**
	 * A finished page and a load error both reveal the detail container, so a failed image does
	 * not leave it hidden.
	 */
	private class MediaWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// let the WebView load every URL itself
            return false;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        		onWebViewFinishLoading();
        }
        
        @Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		onWebViewFinishLoading();
    	}
    }
	
	/**
	 * Does nothing once the fragment's view is gone.
	 */
	private void onWebViewFinishLoading() {
		if (getView() != null) {
			View v = getView().findViewById(R.id.fragment_detail);
			if (v != null)
				v.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mPlayer) {
        // The seek listener is set just before seeking to 0 so that seek triggers onSeekComplete;
        // resetting the flag lets that callback start playback once.
        mVideoView.setOnSeekCompleteListener(mediaDetailFragment.this);
        mVideoView.seekTo(0);
        seekAlreadyDone = false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mPlayer) {
		if (getView() != null) {
			View v = getView().findViewById(R.id.fragment_detail);
			if (v != null)
				v.setVisibility(View.VISIBLE);
		}
		
		// Later seek completions only show the view and do not call start again.
		if (!seekAlreadyDone) {
			seekAlreadyDone = true;
			mVideoView.start();
		}
	}
    private boolean seekAlreadyDone;
    
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String msg = null;
		// Lost connectivity is checked first, so it takes precedence over a server-died error
		// code.
		if (!Utils.isConnected())
			msg = "No se tiene conexión a internet.";
		else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			msg = "Error con la conexión al servidor.";
		}
		
		// Errors with no message return false, so this listener leaves them unhandled.
		if (msg != null) {
	        new AlertDialog.Builder(getActivity())
	        .setMessage(msg)
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            		// Only a standalone detail activity is closed; in a two-pane host the
	            		// dialog just goes away.
	            		if (getActivity() instanceof mediaDetailActivity) {
	            			getActivity().finish();
	            		}
	            }
	        })        
	        .setCancelable(false)
	        .show();        
	        
			return true;
		}
		
		return false;
	}
}
