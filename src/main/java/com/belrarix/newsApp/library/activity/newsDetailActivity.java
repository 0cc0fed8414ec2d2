package com.belrarix.newsApp.library.activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.doubleclick.DfpAdView;
import com.google.ads.doubleclick.DfpExtras;
import com.google.analytics.tracking.android.EasyTracker;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.fragment.newsDetailFragment;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;

/**
 * Pages through a list of news items by id, one detail fragment per page, starting at a given
 * position. A banner ad tagged with the channel name is added to the main layout. The menu's
 * favorite toggle reads and writes the favorite column of the item on screen, and the font buttons
 * change the stored text size and rebuild the pages. Leaving through Up or Back returns result 2
 * if any favorite was toggled, otherwise RESULT_CANCELED.
 */
public class newsDetailActivity extends SherlockFragmentActivity {

	/**
	 * Keys the caller puts in the launching intent. ITEMS is an int array of news item ids,
	 * POSITION is the index to open, and CHANNELNAME is passed to each page and to the ad request.
	 */
	public interface initBundle {
		String ITEMS = "itemsID";
		String POSITION = "position";
		String CHANNELNAME = "cn";
	}
	
	// Atributos
	private NewsPageAdapter mAdapter;	
	private ViewPager mViewPager;	
	private int[] mItemsId;	
	private Bundle _extras;
	private Menu mMenu;	
	/**
	 * Set once any favorite is toggled, and it picks the result code on exit.
	 */
	private boolean favoriteUpdated = false;
	
	private AdView _adTop;
	private AdView _adBottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_detail_activity);
		
		_extras = this.getIntent().getExtras();
		 		 
		 // Si no pasamos los extras suicidate ahora mismo
		 if (_extras == null) {
			 // Without extras there are no ids to page through, so the activity closes before any
			 // view setup.
			 this.finish();
			 return;
		 }
		 
		 mAdapter = new NewsPageAdapter(getSupportFragmentManager());				 		 				 
		 
		 /*
		  * Me preparo el viewpager que van a utilizar los paginas/fragments de detalles de las noticias
		  * 
		  */
		 
		 mItemsId = _extras.getIntArray(initBundle.ITEMS);
		 mViewPager = (ViewPager) findViewById(R.id.pager);
		 // The adapter is set first because ViewPager ignores setCurrentItem while it has no
		 // adapter.
		 mViewPager.setAdapter(mAdapter);
		 mViewPager.setHorizontalScrollBarEnabled(true);
		 // POSITION defaults to 0 when it is absent.
		 mViewPager.setCurrentItem(_extras.getInt(initBundle.POSITION));
		 mViewPager.setOnPageChangeListener(mAdapter);
		 
		 /*
		  * Actionbar 
		  */
		 final ActionBar actionBar = getSupportActionBar();
		 actionBar.setDisplayHomeAsUpEnabled(true);
		 actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_transparent_newsapp));
		 actionBar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.ab_bottom_solid_newsapp));
		 
		 //	MANEJO DE PUBLICIDAD GOOGLE ADS
		 LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		 
		 DfpAdView adBottom = new DfpAdView (this, AdSize.BANNER, "/NETWORK_CODE/AD_UNIT_ID");
		 
		 mainLayout.addView(adBottom);			
		 
		 adBottom.loadAd(createRequest(_extras.getString(initBundle.CHANNELNAME)));
		 
		 // Kept so that onDestroy can release the ad view.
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
		
	/**
	 * Sends the channel name as a custom SeccionApp value with the ad request.
	 */
	private AdRequest createRequest(String channelName) {

		AdRequest request = new AdRequest();
		
		DfpExtras extra = new DfpExtras();
		
		extra.addExtra("SeccionApp", channelName);
		
		request.setNetworkExtras(extra);
		
		return request;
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
		 
		boolean isFavorite = true;
 		MenuInflater inflater = getSupportMenuInflater();
		 
 		inflater.inflate(R.menu.news_detail, menu);						
		 
		mMenu = menu;
		
		MenuItem item = menu.findItem(R.id.menu_favorite);		
		
	 	// Reads the favorite flag of the page now shown. If no row matches, the item keeps the
	 	// state given by the menu XML.
	 	Cursor cursor = getContentResolver().query(
	 			newsAppDBClasses.NewsItemDB.CONTENT_URI, 
	 			new String[] { "_id", "favorite" }, 
	 			"_id=?", 
	 			new String[] { String.valueOf(mItemsId[mViewPager.getCurrentItem()]) }, 
	 			null);
	
	 	if (cursor.moveToFirst()) {
	 			
	 		// A 1 in the favorite column means favorite. Icon, title and checked state all follow
	 		// it, and the toggle later reads the checked state.
	 		isFavorite = cursor.getInt(1) == 1;			
	 		item.setIcon((isFavorite) ? R.drawable.menu_favorite : R.drawable.menu_nonfavorite);
	 		item.setTitle((isFavorite) ? R.string.menu_favorite_title : R.string.menu_unfavorite_title);
	 		item.setChecked(isFavorite);			
	 	}	
	 	
	 	cursor.close();
		
		return super.onCreateOptionsMenu(menu);
	 }
		 	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 
		boolean result = false;
		int itemId = item.getItemId();
		
		if (itemId == android.R.id.home) {
				
				// 2: se ha modificado algun favorito
				if (favoriteUpdated) {
					setResult(2);
				}
				
				else {
					setResult(RESULT_CANCELED);
				}
				
				finish();
				result = true;
		}
			
		else if (itemId == R.id.menu_dec_font || itemId == R.id.menu_inc_font) {
				
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
				
				int option = sharedPref.getInt("textSize", -5);
								
				// The step is taken from the stored size, which is -5 when never set; for example,
				// decrease turns -5 into -6.
				sharedPref.edit().putInt("textSize", option + ((itemId == R.id.menu_dec_font) ? -1 : 1)).commit();
								
				// Because getItemPosition returns POSITION_NONE, this drops and recreates every
				// page fragment.
				mAdapter.notifyDataSetChanged();
				
				sharedPref.edit().putInt("textSize", option).commit();
		}
								
		else if (itemId == R.id.menu_favorite) {

				favoriteUpdated = true;
				
				// The new state is the inverse of the checked flag that onCreateOptionsMenu set
				// from the database.
				boolean isFavorite = !item.isChecked();
				
				item.setIcon((isFavorite) ? R.drawable.menu_favorite : R.drawable.menu_nonfavorite);
				item.setTitle (isFavorite ? R.string.menu_favorite_title : R.string.menu_unfavorite_title);
				item.setChecked(isFavorite);
	
				ContentValues values = new ContentValues();				
				values.put("favorite", isFavorite ? 1 : 0);
									
				// Updates by row id through the table URI; for example, item 42 gets favorite=1
				// when it is turned on.
				getContentResolver().update(
						newsAppDBClasses.NewsItemDB.CONTENT_URI, 
						values, 
						"_id=?", 
						new String[] { String.valueOf(mItemsId[mViewPager.getCurrentItem()]) });
				
				result = true;
		}
		 
		 return result;
	 }
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;

		// Back mirrors Up: it sets result 2 or RESULT_CANCELED before finishing, so the caller
		// learns whether favorites changed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 2: se ha modificado algun favorito
			if (favoriteUpdated) {
				setResult(2);
			}
			
			else {
				setResult(RESULT_CANCELED);
			}
			
			finish();
			
			result = true;
		}
		
		else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}	 
	
	/**
	 * Null until onCreateOptionsMenu has run.
	 */
	public Menu getMenu () {		
		return mMenu;
	}
	
	/**
	 * Acts as both the pager adapter and the page listener, and all of its listener callbacks are
	 * empty.
	 */
	private class NewsPageAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		
		 public NewsPageAdapter(FragmentManager fm) {
			 super(fm);
		 }
		 
		 @Override
		 public int getCount() {
			 // Gives zero pages when no id array was passed.
			 return mItemsId == null ? 0 : mItemsId.length;
		 }

		@Override
		public Fragment getItem(int position) {
			
			Bundle extras = new Bundle();
			// Each page gets its own item id plus the channel name shared by all pages.
			extras.putInt(newsDetailFragment.initBundle.ITEMID, mItemsId[position]);
			extras.putString(newsDetailFragment.initBundle.CHANNELNAME, _extras.getString(initBundle.CHANNELNAME));
			newsDetailFragment f = new newsDetailFragment();
			
			f.setArguments(extras);
			
			return f;
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {}
		
		@Override
		public int getItemPosition(Object object) {			
			// Reporting every page as changed makes notifyDataSetChanged rebuild all pages instead
			// of keeping the current fragments.
			return POSITION_NONE;
		}
	 }
}
