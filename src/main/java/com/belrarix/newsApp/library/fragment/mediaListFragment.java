/*
 * Shows one channel's media items as a grid of thumbnails with type badges and opens the chosen
 * item in a mediaDetailFragment. The channel id from the arguments is also the loader id, and each
 * load copies the row ids into mItemsId in display order so grid positions map to database ids.
 * When the host layout has a detailFragmentLayout the detail goes into that pane; otherwise
 * mediaDetailActivity is started. The fragment observes the host newsAppActivity's observable,
 * requerying on update tokens for its channel and showing the detail on display tokens, and defers
 * that display through mNeedDisplay when no data has loaded yet.
 */
package com.belrarix.newsApp.library.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.activity.mediaDetailActivity;
import com.belrarix.newsApp.library.classes.MediaItem;
import com.belrarix.newsApp.library.loader.ImageLoaderManager;
import com.belrarix.newsApp.library.newsAppActivity;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;
import com.belrarix.newsApp.library.utils.UpdateToken;

import java.util.Observable;
import java.util.Observer;

public class mediaListFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, Observer {
	
	public interface initBundle {
		public static final String CHANNEL = "channelId";
		public static final String POSITION = "position";
	}
	
    private SimpleCursorAdapter mAdapter;
    /**
     * Stays -1 unless the arguments supply a channel; also used as the loader id and the query
     * filter.
     */
    private int mChannel = -1;
    /**
     * Index into mItemsId of the item shown automatically; displayDetail clamps it to the last
     * item.
     */
    private int mPosition = 0;
    private GridView mGridView;
    /**
     * Row ids in cursor order; null until the first load finishes, which tells displayDetail
     * whether to defer.
     */
    private int[] mItemsId;
    /**
     * Set when a detail display was requested before any data loaded; onLoadFinished consumes it.
     */
    private boolean mNeedDisplay;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mNeedDisplay = false;
        
        if (getArguments() != null)
        		mChannel = getArguments().getInt(initBundle.CHANNEL);

        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.media_list_item, null, new String[] { "image", "type" }, new int[] { R.id.image, R.id.mediaTypeImage }, 0);
        
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor, int index) {
				
				if (view.getId() == R.id.image) {
					ImageView iv = (ImageView) view;
					// The placeholder is shown first so a reused view does not keep the previous
					// row's picture until the loader fills it; the link is also stored as the view
					// tag.
					iv.setImageResource(R.drawable.default_media_img);
					view.setTag(cursor.getString(index));
					ImageLoaderManager.getSingleton(getActivity()).displayImage(mChannel, cursor.getString(index), iv, ImageLoaderManager.ImageType.MEDIA_LIST, cursor.getPosition());
					return true;
				} else if (view.getId() == R.id.mediaTypeImage) {
					int type = cursor.getInt(index);
					// Types other than IMAGE and VIDEO leave the badge image unchanged.
					if (type == MediaItem.IMAGE) 
						((ImageView) view).setImageResource(R.drawable.media_type_image);
					else if (type == MediaItem.VIDEO)
						((ImageView) view).setImageResource(R.drawable.media_type_video);
					return true;
				}

				return false;
			}
        });
        
        setHasOptionsMenu(true);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    		super.onActivityCreated(savedInstanceState);

    		SherlockFragmentActivity act = getSherlockActivity();
    		
    		// Only a newsAppActivity host is observed here; under any other host this registration
    		// is skipped.
    		if (act instanceof newsAppActivity) {
    			Observable obs = ((newsAppActivity) act).getObservable();
    			if (obs != null)
    				obs.addObserver(this);
    		}
    }
    
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getSherlockActivity() instanceof newsAppActivity)
			((newsAppActivity) getSherlockActivity()).getObservable().deleteObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.media_layout, container, false);
		mGridView = ((GridView) root.findViewById(R.id.gridView1));
		mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // The channel id serves as the loader id; initLoader reuses an existing loader with that
        // id instead of starting a new one.
        getLoaderManager().initLoader(mChannel, null, this);
		return root;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		Uri uri = newsAppDBClasses.MediaItemDB.CONTENT_URI;
		// Rows of this channel ordered by orderNum ascending, then newest first; _id comes first
		// so onLoadFinished can read it as column 0.
		return new CursorLoader(getSherlockActivity(), uri, new String[] { "_id", "link", "image", "type" }, "channel=?", new String[] { String.valueOf(id) }, "orderNum asc, pubdate desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty cursor yields a zero-length array, which displayDetail treats as having no item
		// to show.
		mItemsId = new int[data.getCount()];
		if (data.moveToFirst()) {
			int i = 0;	
			do {
				// Grid position i maps to mItemsId[i], the row's _id.
				mItemsId[i++] = data.getInt(0);
			} while (data.moveToNext());
			// Rewound before the cursor is handed to the adapter.
			data.moveToFirst();
		}
		mAdapter.swapCursor(data);
		
		
		// if we have more than one pane, automatically load detail
		if (getSherlockActivity() != null && getSherlockActivity().findViewById(R.id.detailFragmentLayout) != null && mNeedDisplay) {
			// mNeedDisplay means a request to open an item is pending; run it on the main thread
			// instead of directly from the loader callback. The request is then done with.
			mNeedDisplay = false;
			Handler h= new Handler(Looper.getMainLooper());
			h.post(new Runnable() {
				@Override
				public void run() {
					displayDetail();
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
        if (getSherlockActivity() != null) {
	        // A detail pane in the host layout means two-pane mode and the fragment goes into it;
	        // otherwise a separate activity shows the item.
	        if (getSherlockActivity().findViewById(R.id.detailFragmentLayout) != null) {
	    	    	mediaDetailFragment f = new mediaDetailFragment();
	    	    	
	    	    	Bundle args = new Bundle();
	        	args.putInt(mediaDetailFragment.initBundle.ITEMID, mItemsId[position]);
	        	f.setArguments(args);
	    	    	    	
	    	    FragmentManager fragmentManager = getSherlockActivity().getSupportFragmentManager();
	    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    		// Replace when a fragment already fills the pane, add on the first selection.
	    		if (getFragmentManager().findFragmentById(R.id.detailFragmentLayout) != null)
	    			fragmentTransaction.replace(R.id.detailFragmentLayout, f);
	    		else
	    			fragmentTransaction.add(R.id.detailFragmentLayout, f);
	    	    	fragmentTransaction.commit();
	    	} else {
	    		Intent intent = new Intent(getActivity().getApplicationContext(), mediaDetailActivity.class);
	    		intent.putExtra(mediaDetailFragment.initBundle.ITEMID, mItemsId[position]);
	    		startActivity(intent);
	    	}
        }
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof UpdateToken) {
			UpdateToken token = (UpdateToken) data;
			
			// A matching update restarts the loader and skips the display handling for this token.
			if (token.needUpdate(mChannel, 1))
				requery();
			else if (token.isDetailDisplayOperation()) {
				// take note if we will need to retry the display on call-back, saves us a query
				mNeedDisplay = false;
				if (token.needDisplayDetail(mChannel)) 
					displayDetail();
			}
		}
	}
	
	private void requery() {
		// restartLoader discards the current load and queries again; onLoadFinished then refreshes
		// mItemsId.
		getLoaderManager().restartLoader(mChannel, null, this);
	}

	private void displayDetail() {
		if (getSherlockActivity() != null && getSherlockActivity().findViewById(R.id.detailFragmentLayout) != null)
        {
			// No data yet: the request is remembered so onLoadFinished can display once ids
			// arrive.
			if (mItemsId == null)
				mNeedDisplay = true;
			else {
		    	mediaDetailFragment f = new mediaDetailFragment();
		    	
		    	// With no items the detail fragment gets no arguments, so it shows an empty pane.
		    	if (mItemsId.length == 0) 
		    		mPosition = 0;
		    	else {
		    		// Clamp to the last item, e.g. mPosition 5 with 3 items becomes 2.
		    		if (mPosition >= mItemsId.length)
		    			mPosition = mItemsId.length - 1;

	            	Bundle args = new Bundle();
	            	args.putInt(mediaDetailFragment.initBundle.ITEMID, mItemsId[mPosition]);
	            	f.setArguments(args);
		    	}
	
		    	FragmentManager fragmentManager = getSherlockActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if (getFragmentManager().findFragmentById(R.id.detailFragmentLayout) != null)
					fragmentTransaction.replace(R.id.detailFragmentLayout, f);
				else
					fragmentTransaction.add(R.id.detailFragmentLayout, f);
		    	fragmentTransaction.commit();
			}
        }
	}

}
