/*
 * Shows one media item full screen. It takes the item id from the launching intent or from saved
 * state, passes it under the key id to a new detail fragment, and hides the action bar. Start and
 * stop are reported to the analytics tracker.
 */
package com.belrarix.newsApp.library.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.fragment.mediaDetailFragment;

public class mediaDetailActivity extends SherlockFragmentActivity {

	private int mItemId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.media_detail_activity);
						
		// Intent extras win over saved state. The saved id is read only when the intent carries no
		// extras, and mItemId stays 0 if neither has one.
		if (getIntent().getExtras() != null) {			
			mItemId = getIntent().getExtras().getInt("id");								
		}

		else if (savedInstanceState != null) {
			mItemId = savedInstanceState.getInt("id");
		}
		
		Bundle extras = new Bundle();
		extras.putInt("id", mItemId);

		mediaDetailFragment newFrag = new mediaDetailFragment();

		newFrag.setArguments(extras);

		FragmentTransaction tran = this.getSupportFragmentManager().beginTransaction();

		// A restored activity already has its fragment back.
		if (savedInstanceState == null)
			tran.add(R.id.fragmentContainer, newFrag);

		// On a restore nothing was added, so this commits an empty transaction.
		tran.commit();							
				
		getSupportActionBar().hide();		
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
			
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
		
		// Stored under the same id key that onCreate reads back.
		savedInstanceState.putInt("id", mItemId);
	}
	
}
