/*
 * Shows news results for a search string passed in the launching intent's extras. A one-page
 * ViewPager with a title indicator holds a single newsListFragment set up for the search channel,
 * and the pager's getItem registers that fragment on this activity's observable. The fragment
 * calls back through onFavoriteUpdate, and pressing up then returns result code 2 instead of
 * RESULT_CANCELED so the caller can tell that favorites changed. A bottom banner ad is added in
 * code and destroyed in onDestroy, and analytics tracking starts and stops with the activity.
 */
package com.belrarix.newsApp.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.doubleclick.DfpAdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.fragment.newsListFragment;
import com.belrarix.newsApp.library.loader.ImageLoaderManager;
import com.belrarix.newsApp.library.utils.SyncObservable;
import com.belrarix.newsApp.library.utils.UpdateToken;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Observable;

public class searchActivity extends SherlockFragmentActivity implements newsListFragment.newsAppActivityInterface {
	String mSearch;
	private FakeSearchPageAdapter mAdapter;
    private ViewPager mViewPager;
    protected Observable mUpdateObservable;    
    private AdView _adTop;
    private AdView _adBottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.search_layout);
	    
	    Bundle data = getIntent().getExtras();
	    // Without extras there is no search string to show, so the activity closes and returns
	    // before building the pager or the ad.
	    if (data == null) {
	    		finish();
	    		return;
	    }
	    // Created before the adapter is set on the pager, because getItem registers each page
	    // fragment on it.
	    mUpdateObservable = new SyncObservable();
	    
	    mSearch = data.getString("searchString");
	    mAdapter = new FakeSearchPageAdapter(getSupportFragmentManager());

	    mViewPager = (ViewPager) findViewById(R.id.pager);
	    mViewPager.setAdapter(mAdapter);
	    TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.title);
	    titleIndicator.setViewPager(mViewPager);
	    
	    mAdapter.notifyDataSetChanged();
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		// The banner is appended after the layout's existing children, so it sits at the end of
		// mainLayout.
		DfpAdView adBottom = new DfpAdView(this, AdSize.BANNER, "/1001694/MobileApp_Leaderboard_bottom");
		mainLayout.addView(adBottom);
		adBottom.loadAd(new AdRequest());
		// Kept so onDestroy can destroy the ad view.
		_adBottom = adBottom;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		EasyTracker.getInstance().activityStop(this);
	}

    private class FakeSearchPageAdapter extends FragmentPagerAdapter {

        public FakeSearchPageAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
        		// Every page shows the search text as its title.
        		return mSearch;
        }
        @Override
        public int getCount() {
	        	return 1;
        }

        @Override
        public Fragment getItem(int position) {


	        	// The fragment receives the search channel id, feed type 2 and the search text
	        	// through its arguments bundle.
	        	Bundle in = new Bundle();
	        	in.putInt(newsListFragment.initBundle.CHANNEL, ImageLoaderManager.SEARCH_ID);
	        	in.putInt(newsListFragment.initBundle.FEEDTYPE, 2);
	        	in.putString(newsListFragment.initBundle.SEARCH, mSearch);
	        	newsListFragment fg = new newsListFragment();
	        	fg.setArguments(in);
	        	// Registering before notifying puts the new fragment among the observers when the
	        	// detail token for the search channel is sent.
	        	mUpdateObservable.addObserver(fg);
	        	mUpdateObservable.notifyObservers(UpdateToken.updateDetail(ImageLoaderManager.SEARCH_ID));
	        	
	            return fg;
        }
    }	
    
    private boolean favoriteUpdated = false;
    
    @Override
    public void onFavoriteUpdate() {
    		// Only ever set to true; read when the up button finishes the activity.
    		favoriteUpdated = true;
    }
    
    @Override
    protected void onDestroy() {
    		super.onDestroy();
		if (_adTop != null) 
			_adTop.destroy();
		if (_adBottom != null)
			_adBottom.destroy();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int itemId = item.getItemId();
		// The home button closes the activity and reports whether a favorite changed during the
		// visit.
		if (itemId == android.R.id.home) {
			if (favoriteUpdated)
				setResult(2);
			else
				setResult(RESULT_CANCELED);
			finish();
		} else if (itemId == R.id.menu_settings) {
			Intent intent = new Intent(this, newsAppPreferencesActivity.class);
			startActivity(intent);
		} else {
			// Unhandled items go to the superclass, whose result is returned.
			ret = super.onOptionsItemSelected(item);
		}
	
		return ret;
	}
}
