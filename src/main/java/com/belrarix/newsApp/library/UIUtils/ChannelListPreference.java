package com.belrarix.newsApp.library.UIUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.belrarix.newsApp.library.R;

/**
 * Provides a multi-choice list view preference. Use the method setAdapter to
 * define the data to be used by the multi-list.<br/>
 * <br/>
 * Clicked rows are collected as pending changes (row ID to new value). When
 * the user accepts the dialog, the changes are passed to the change listener
 * and the current time is persisted as the preference value.<br/>
 */
public class ChannelListPreference extends DialogPreference {
	public static final String TAG = "MultiListPreference";
	public static final String TRUTH_REGEX = "^(?i:t(?:rue)?)";
	public static final String CHOICE_DELIMITER = ";";

	public static final String USING_DEFAULT = "Using default.";

	private SimpleCursorAdapter mAdapter;

	/**
	 * Configure the multi-list to show the data provided by the cursor of the
	 * adapter. The preference manager will handle the display.
	 * 
	 * @param adapter
	 */
	public void setAdapter(SimpleCursorAdapter adapter) {
		mAdapter = adapter;
	}
	public SimpleCursorAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Pending changes keyed by the row ID from cursor column 0. It is replaced every time the
	 * dialog is built, so clicks from an earlier dialog never carry over.
	 */
	private SparseBooleanArray mChanges;
	public SparseBooleanArray getChanges() {
		return mChanges;
	}
	
	public ChannelListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "MultiListPreference()");

		// Save the default value.
		setDefaultValue("0");
	}
	
	@Override
	public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		Log.d(TAG, "onPrepareDialogBuilder()");

		// Replace the view.
		ListView list = new ListView(getContext());
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long rowId) {
				// Cache the click value.
				Cursor c = mAdapter.getCursor();
				if (c != null && c.moveToPosition(position)) {
					int id = c.getInt(0);
					int index = mChanges.indexOfKey(id);
					if (index < 0) {
						// First click on this row: record its toggled value.
						boolean enable = c.getInt(2) != 1;
						mChanges.put(id, enable);
					} else
						// A second click undoes the pending change.
						mChanges.delete(id);
				}

				// Make the user see the check box state change.
				// Only the final dialog response is saved (see the
				// onDialogClosed event), so the row state is toggled here.
				CheckedTextView cb = (CheckedTextView) view.findViewById(R.id.checkedTextView);
				// Only the row view is toggled. The cursor data stays as it was until the changes
				// are applied elsewhere.
				cb.setChecked(!cb.isChecked());

			}
		});
		// The back key and outside taps do not close the dialog, so it can only end through its
		// buttons.
		builder.setCancelable(false);
		builder.setView(list);
		mChanges = new SparseBooleanArray();
	}
	@Override
	public void onDialogClosed(boolean positiveResult) {
		Log.d(TAG, "onDialogClosed(): " + positiveResult);

		// Save only on the user *accepting*.
		if (positiveResult && callChangeListener(mChanges)) {
			// A timestamp is persisted so that every accepted dialog writes a different value.
			String stringValue = String.valueOf(System.currentTimeMillis());
			// Save the new selected value.
			if (persistString(stringValue)) {
				notifyChanged();
				
			} else {
				Log.d(TAG, "onDialogClosed(): Saving failed.");
			}
		}
	}
}
