package com.belrarix.newsApp.library.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.activity.newsDetailActivity;
import com.belrarix.newsApp.library.newsAppActivity;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;
import com.belrarix.newsApp.library.utils.UpdateToken;

import java.util.Observable;
import java.util.Observer;

/**
 * List of news for one channel (feedType 0), the favourites (4) or a search (2). Opens an item in
 * the detail pane when the layout has one, otherwise in newsDetailActivity, and reacts to update
 * tokens from its host.
 */
public class newsListFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, Observer {

	/**
	 * Implemented by the hosts that must hear of a changed favourite.
	 */
	public interface newsAppActivityInterface {
		void onFavoriteUpdate();
	}

	public interface initBundle {
		public static final String CHANNEL = "channelId";
		public static final String FEEDTYPE = "feedType";
		public static final String SEARCH = "searchString";
		public static final String CHANNELNAME = "channelName";
	}

	private static final int DETAIL_REQUEST = 1;

	private newsListAdapter mAdapter;
	/**
	 * Stays -1 without arguments (the search id); also serves as the loader id.
	 */
	private int mChannel = -1;
	private int mFeedType = 0;
	private String mSearch;
	private String mChannelName;
	private int[] mItemsId;
	private boolean mNeedDisplay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mChannel = getArguments().getInt(initBundle.CHANNEL, -1);
			mFeedType = getArguments().getInt(initBundle.FEEDTYPE);
			mSearch = getArguments().getString(initBundle.SEARCH);
			// A search page has no channel: its string stands for the name.
			mChannelName = getArguments().getString(initBundle.CHANNELNAME, mSearch);
		}

		// The cursor columns must follow newsListAdapter.cursorIndex: _id, description, title, image.
		mAdapter = new newsListAdapter(getActivity(), R.layout.news_list_item, null, new String[] { "title", "description" }, new int[] { R.id.title, R.id.description }, 0);
		mAdapter.mChannel = mChannel;
		mAdapter.setAdsParameters(getResources().getBoolean(R.bool.ads_enable), getResources().getInteger(R.integer.ads_repetition), getResources().getInteger(R.integer.ads_offset));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SherlockFragmentActivity act = getSherlockActivity();
		// searchActivity registers this fragment itself.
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
		View root = inflater.inflate(R.layout.news_layout, container, false);
		ListView listView = (ListView) root.findViewById(R.id.listView1);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		getLoaderManager().initLoader(mChannel, null, this);
		return root;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		String selection;
		String[] args;
		if (mFeedType == 4) {
			selection = "favorite=1";
			args = null;
		} else if (mFeedType == 2) {
			selection = "title LIKE ? OR description LIKE ?";
			args = new String[] { "%" + mSearch + "%", "%" + mSearch + "%" };
		} else {
			selection = "channel=?";
			args = new String[] { String.valueOf(mChannel) };
		}
		return new CursorLoader(getSherlockActivity(), newsAppDBClasses.NewsItemDB.CONTENT_URI, new String[] { "_id", "description", "title", "image" }, selection, args, "orderNum asc, pubdate desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mItemsId = new int[data.getCount()];
		if (data.moveToFirst()) {
			int i = 0;
			do {
				mItemsId[i++] = data.getInt(0);
			} while (data.moveToNext());
			data.moveToFirst();
		}
		mAdapter.swapCursor(data);

		// A detail request that came before the rows is run now, on the main thread.
		if (getSherlockActivity() != null && getSherlockActivity().findViewById(R.id.detailFragmentLayout) != null && mNeedDisplay) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					displayDetail(0);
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
		if (getSherlockActivity() == null || mAdapter.isAdAtIndex(position))
			return;

		int row = position - mAdapter.calculateOffsetForIndex(position);
		if (getSherlockActivity().findViewById(R.id.detailFragmentLayout) != null) {
			displayDetail(row);
		} else {
			Intent intent = new Intent(getActivity(), newsDetailActivity.class);
			intent.putExtra(newsDetailActivity.initBundle.ITEMS, mItemsId);
			intent.putExtra(newsDetailActivity.initBundle.POSITION, row);
			intent.putExtra(newsDetailActivity.initBundle.CHANNELNAME, mChannelName);
			startActivityForResult(intent, DETAIL_REQUEST);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2: a favourite changed in the detail.
		if (resultCode == 2 && getSherlockActivity() instanceof newsAppActivityInterface)
			((newsAppActivityInterface) getSherlockActivity()).onFavoriteUpdate();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof UpdateToken) {
			UpdateToken token = (UpdateToken) data;

			if (token.needUpdate(mChannel, mFeedType)) {
				if (getSherlockActivity() != null)
					getLoaderManager().restartLoader(mChannel, null, this);
			} else if (token.needDisplayDetail(mChannel)) {
				displayDetail(0);
			}
		}
	}

	/**
	 * Puts the row's detail in the pane; before the rows are loaded, the request waits for
	 * onLoadFinished.
	 */
	private void displayDetail(int row) {
		if (mItemsId == null || getSherlockActivity() == null) {
			mNeedDisplay = true;
			return;
		}
		mNeedDisplay = false;
		if (getSherlockActivity().findViewById(R.id.detailFragmentLayout) == null)
			return;

		newsDetailFragment f = new newsDetailFragment();
		if (row < mItemsId.length) {
			Bundle args = new Bundle();
			args.putInt(newsDetailFragment.initBundle.ITEMID, mItemsId[row]);
			args.putString(newsDetailFragment.initBundle.CHANNELNAME, mChannelName);
			f.setArguments(args);
		}

		FragmentManager fragmentManager = getSherlockActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (fragmentManager.findFragmentById(R.id.detailFragmentLayout) != null)
			fragmentTransaction.replace(R.id.detailFragmentLayout, f);
		else
			fragmentTransaction.add(R.id.detailFragmentLayout, f);
		fragmentTransaction.commit();
	}
}
