/*
 * A cursor adapter for the news list that can place banner ads among the news rows. getCount adds
 * ad slots to the row count, and getView and isAdAtIndex choose which list positions hold an
 * AdView. calculateOffsetForIndex maps a list position back to a cursor row by subtracting the ads
 * before it. Ads stay off until setAdsParameters enables them, and then positions map one to one
 * to rows. Rows are drawn either in the full style (title, description, image) or the title-only
 * style, with images fetched by ImageLoaderManager keyed by mChannel and position.
 */
package com.belrarix.newsApp.library.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.loader.ImageLoaderManager;

public class newsListAdapter extends SimpleCursorAdapter {
	
	/**
	 * Positions in the caller's projection. Column 0 is not read here.
	 */
	interface cursorIndex {
		public static final int description = 1;
		public static final int title = 2;
		public static final int image = 3;
	}
	
	private LayoutInflater mLayoutInflater;
	private Activity mActivity;
	private int mLayout;
	private boolean mAdEnable = false;
	/**
	 * True selects the full row with description and image; false binds the title only.
	 */
	private boolean mCompleteStyle = true;
	private int mAdRepetition,mAdOffset;
	/**
	 * Static, so it is shared by every instance, and each construction in the full style loads it
	 * again.
	 */
	private static Drawable mDefaultImage;
	public int mChannel;
	  
	public newsListAdapter(Activity act, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(act, layout, c, from, to, flags);
		
		mActivity = act;
		mLayoutInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = layout;
		
		if (mCompleteStyle) // Pre-cargar imagen por defecto
			mDefaultImage = mContext.getResources().getDrawable(R.drawable.default_news_img);
	}
	
	//================================================================================
	// Lista - Control de ADS
	//================================================================================
	public void setAdsParameters(boolean enable, int repetition, int offset) {
		mAdEnable = enable;
		mAdRepetition = repetition;
		mAdOffset = offset;
	}

	/**
	 * Example with offset 2, repetition 5 and index 8: ceil((8-2)/5) = ceil(1.2) = 2, so position
	 * 8 reads cursor row 6. With no more rows than the offset, a single ad sits at the top and
	 * every position shifts by 1.
	 */
	public int calculateOffsetForIndex(int index){
		if (mAdEnable)
			if (mCursor.getCount()<=mAdOffset) { // Noticias menos que OFFSET
				return 1;
			} else  {
				return (int) Math.ceil(((double)index - mAdOffset) / mAdRepetition);
			}
		return 0;
	}
	
	public boolean isAdAtIndex(int index){
		boolean ret = true;
		if (mAdEnable)
			if (mCursor.getCount()<=mAdOffset) { // Noticias menos que OFFSET
				ret = index == 0;
			} else  {
				// Ads fall where index % repetition equals the offset, for example positions 2, 7
				// and 12 with offset 2 and repetition 5.
				ret = mAdOffset == index % mAdRepetition;
			}
		else
			ret = false;
		return ret;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (mCursor != null) {
			double noticias = mCursor.getCount();
			
			if (mAdEnable) {
				if (noticias != 0) {
					if (noticias<=mAdOffset) { // Noticias menos que OFFSET
						count = (int) (noticias + 1);
					} else {
						// Example with 10 rows, offset 2 and repetition 5: 10 + ceil(8/4) = 12
						// items. An empty cursor gives 0 even with ads on, since no ad is added.
						count = (int) (noticias + Math.ceil((noticias-mAdOffset)/(mAdRepetition-1.0)));					
					}
				}
			} else
				count = (int) noticias;
			}
		return count;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (mAdEnable)
			if (mCursor.getCount() > mAdOffset) {
				// An ad position reuses convertView when it is already an AdView. Otherwise a new
				// banner is built, sized to the full width and to the banner height converted to
				// pixels.
				if (mAdOffset == position % mAdRepetition) // Se debe mostrar un anuncio
					if((convertView == null) || !(convertView instanceof AdView)) {
						AdView adView = new AdView(this.mActivity, AdSize.BANNER, "AD_UNIT_ID_PLACEHOLDER");
						float density = this.mActivity.getResources().getDisplayMetrics().density;
						// The banner height is in dp, so for example 50dp at density 2.0 gives 100
						// pixels.
						int pixelHeight = Math.round(AdSize.BANNER.getHeight() * density);
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, pixelHeight);
						adView.setLayoutParams(params);
						AdRequest adRequest = new AdRequest();
						adView.loadAd(adRequest);
						view = adView;
						return view; // Ad normal
					} else
						return convertView; // Ad normal
			} else { // Noticias menos que OFFSET
				if (position == 0)
					if((convertView == null) || !(convertView instanceof AdView)) {
						AdView adView = new AdView(this.mActivity, AdSize.BANNER, "AD_UNIT_ID_PLACEHOLDER");
						float density = this.mActivity.getResources().getDisplayMetrics().density;
						int pixelHeight = Math.round(AdSize.BANNER.getHeight() * density);
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, pixelHeight);
						adView.setLayoutParams(params);
						AdRequest adRequest = new AdRequest();
						adView.loadAd(adRequest);
						view = adView;
						return view; // Ad normal
					} else
						return convertView; // Ad normal
			}
		
		// The cursor row is the list position minus the ads before it.
		if(mCursor.moveToPosition(position-calculateOffsetForIndex(position))) {
			if (mCompleteStyle) {
	    		// A non-empty image column chooses the full layout. convertView is reused only
	    		// when it is a LinearLayout, which keeps AdViews out of news rows.
	    		if (mCursor.getString(cursorIndex.image).length() > 0) {
					if((convertView == null) || !(convertView instanceof LinearLayout)) {
						ViewHolder holder;              
                        view = mLayoutInflater.inflate(mLayout, null);
			            
			            holder = new ViewHolder();
			            holder.title = (TextView) view.findViewById(R.id.title);
			            holder.text = (TextView) view.findViewById(R.id.description);
			            holder.image = (ImageView) view.findViewById(R.id.image);
			            
			            view.setTag(holder);
                	}
                	else
                		view = convertView;
                	
		            ViewHolder holder = (ViewHolder) view.getTag();
		            
		            holder.title.setText(mCursor.getString(cursorIndex.title));
		            holder.text.setText(mCursor.getString(cursorIndex.description));
		            // The image address is stored as the ImageView's tag and the default drawable
		            // is shown until the loader replaces it.
		            holder.image.setTag(mCursor.getString(cursorIndex.image));
		            holder.image.setImageDrawable(mDefaultImage);
		    		ImageLoaderManager.getSingleton(mContext).displayImage(mChannel, mCursor.getString(cursorIndex.image), holder.image, ImageLoaderManager.ImageType.NEWS_LIST, position);
	    		} else {
	    			// Rows without an image always inflate a fresh view rather than reusing
	    			// convertView.
	    			view = mLayoutInflater.inflate(mLayout, null);
	    			
	    			ViewHolder holder = new ViewHolder();
	    			holder.title = (TextView) view.findViewById(R.id.title);
	    			holder.text = (TextView) view.findViewById(R.id.description);
	    			holder.image = (ImageView) view.findViewById(R.id.image);
		            
		            view.setTag(holder);
		            
		            holder.title.setText(mCursor.getString(cursorIndex.title));
		            holder.text.setText(mCursor.getString(cursorIndex.description));
		    		holder.image.setImageDrawable(mDefaultImage);
	    		}
			}
			else {
				// The title-only style keeps only the title in its holder.
				if((convertView == null) || !(convertView instanceof LinearLayout)) {
					view = mLayoutInflater.inflate(mLayout, null);
					ViewHolder holder = new ViewHolder();
					holder.title = (TextView) view.findViewById(R.id.title);
		            
		            view.setTag(holder);
				} else
					view = convertView;

				ViewHolder holder = (ViewHolder) view.getTag();

	    		if (mCursor.getString(cursorIndex.image).length() <= 0 )
		    		ImageLoaderManager.getSingleton(mContext).displayImage(mChannel, mCursor.getString(cursorIndex.image), null, ImageLoaderManager.ImageType.NEWS_DETAIL, position);
				
	            holder.title.setText(mCursor.getString(cursorIndex.title));
			}
		}
		else
			throw new IllegalStateException("Couldn't move cursor to position " + (position - calculateOffsetForIndex(position)));
		
		return view;
    }

	/**
	 * Caches the child views in the row's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
	    public TextView  title, text;
	    public ImageView image;
	}
}
