package com.belrarix.newsApp.library.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.util.Linkify;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.UIUtils.ChannelListPreference;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;
import com.belrarix.newsApp.library.provider.newsAppProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the settings screen in one of two ways. Below Honeycomb it loads one legacy preference
 * XML and wires it up directly. From Honeycomb on it loads headers, and SettingsFragment calls the
 * same static setup helpers. The navigation helper binds a checkable list of news and media
 * channels to the channel table and writes toggled enable flags back in one batch. The about
 * helper opens a dialog, built in onCreateDialog, that shows the last sync time and the credits.
 */
public class newsAppPreferencesActivity extends SherlockPreferenceActivity {

	// Atributos
	private static final int ABOUT_DIALOG = 0;

	/**
	 * Preference keys, which findPreference looks up, so they must equal the keys used in the
	 * preference XML files.
	 */
	public static String PREFS_ABOUT = "com.belrarix.newsApp.library.ABOUT";
	public static String PREFS_SYNC = "com.belrarix.newsApp.library.SYNC";
	public static String PREFS_STORE = "com.belrarix.newsApp.library.STORE";
	public static String PREFS_NAVIGATION = "com.belrarix.newsApp.library.NAVIGATION";
	/**
	 * Key of the last sync time in milliseconds, read from the default shared preferences by the
	 * about dialog.
	 */
	public static String PREFS_LASTSYNC = "com.belrarix.newsApp.library.LASTSYNC";
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// On Honeycomb and later nothing is added here, because onBuildHeaders and
		// SettingsFragment supply the screens.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			addPreferencesFromResource(R.xml.preferences_legacy);

			setupAboutSettings(this, findPreference(PREFS_ABOUT));
			setupNavigationSettings(this, (ChannelListPreference) findPreference(PREFS_NAVIGATION));
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result;
		
		switch (item.getItemId()) {
		
			// Up in the action bar just closes the screen.
			case android.R.id.home:
				finish();
				result = true;
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
				break;
			
		}
		
		return result;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {

		// Called only on API levels that use headers; SettingsFragment then picks its screen from
		// its settings argument.
		loadHeadersFromResource(R.xml.preferences, target);
	}

	// =======================================================================================
	// Configuracion de OPCIONES DE NAVEGACION
	// =======================================================================================
	protected static void setupNavigationSettings(final Context context, final ChannelListPreference navPref) {
				
		// Obtengo un cursor con las categorias de noticias y multimedia
		Cursor cursor = context.getContentResolver().query(
				newsAppDBClasses.ChannelDB.CONTENT_URI,
				new String[] { "_id", "name", "enable" },
				"feedType=0 OR feedType=1",
				null, "_id asc");
		
		// Crea un adaptador con el cursor anterior
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(
				context,
				R.layout.list_item_checkbox,
				cursor,
				new String[] { "_id", "name" },
				new int[] { R.id.checkedTextView },
				0);

		// Setea el binder para las vistas o elementos de la lista
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			// Column indexes follow the query projection, where 1 is name and 2 is enable, so a
			// channel whose enable is 1 is shown checked.
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

				boolean result = false;

				// Actualiza el check en los elementos de una categoria
				if (view.getId() == R.id.checkedTextView) {

					CheckedTextView ckt = (CheckedTextView) view;

					ckt.setText(cursor.getString(1));
					ckt.setChecked(cursor.getInt(2) == 1);

					// Returning true stops the adapter's default binding for this view; every
					// other view falls back to it.
					result = true;
				}
				
				return result;
			}
		});

		// Setea el adaptador que contendra la lista de categorias
		navPref.setAdapter(adapter);

		// Setea el listener para el al preferencia o la lista de categorias
		navPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			// getChanges maps channel id to the new enabled state. For example {3: true, 7: false}
			// becomes two updates: channel 3 gets enable=true and channel 7 gets enable=false.
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				boolean changesApplied = false;
				SparseBooleanArray changes = ((ChannelListPreference) preference).getChanges();
				
				// Lista de cambios que se aplicaran a la base de datos
				if (changes.size() > 0) {
					
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					
					for (int i = 0, size = changes.size(); i < size; i++) {

						// Each update targets a single channel row through its own URI, built from
						// the id key turned into a string.
						ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
								newsAppDBClasses.ChannelDB.buildChannelUri(changes.keyAt(i) + ""));

						builder.withValue("enable", changes.valueAt(i));
						
						ops.add(builder.build());
					}
					
					// Aplico todas las operaciones en la base de datos
					try {
						
						// All updates go in one batch under the provider authority. A failure is
						// only logged, and the cursor is still requeried and the change still
						// reported as applied.
						context.getContentResolver().applyBatch(
								newsAppProvider.CONTENT_AUTHORITY, 
								ops);
						
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
					
					// Refresco el adaptador de datos
					navPref.getAdapter().getCursor().requery();

					changesApplied = true;
				}

				// Returning false when nothing changed makes the preference reject the new value.
				return changesApplied;
			}
		});
	}

	// =======================================================================================
	// Configuracion de OPCIONES ACERCA DE 
	// =======================================================================================
	protected static void setupAboutSettings(final Activity context, Preference aboutPref) {

		aboutPref.setSummary("Visualphone: v3.0.14_1305281208");
		// Clicks call showDialog on the given activity, so that activity's onCreateDialog builds
		// the dialog; from SettingsFragment this is the host preferences activity.
		aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				context.showDialog(ABOUT_DIALOG);

				return true;
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
				
		AlertDialog result = null;
		
		// Only ABOUT_DIALOG is built; any other id returns null.
		switch (id) {

			case ABOUT_DIALOG: {
				
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// With no stored sync time the dialog shows the current time.
				long lastSync = sharedPref.getLong(newsAppPreferencesActivity.PREFS_LASTSYNC, System.currentTimeMillis());
				// KK is the 0-11 hour, so 12:30 in the afternoon prints as 00:30 followed by the
				// locale's PM marker.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy KK:mm a");

				// The sections are built as HTML and rendered through Html.fromHtml: last sync,
				// version, content design, software rights and credits.
				String aboutText = "<p><b><u><font size=\"10\">" + getString(R.string.about_dialog_lastsync_title) + "</font></u></b></p><p>" + dateFormat.format(new Date(lastSync)) + "</p>"
						+ "<p><b><u><font size=\"10\">" + getString(R.string.about_dialog_version_title) + "</font></u></b></p><p>Visual" + "Phone v3.0.14" + "</p>"
								
						+ "<p><b><u><font size=\"10\">" + getString(R.string.about_dialog_contdesign_title) + "</font></u></b></p><p>" + 
						getString(R.string.about_dialog_rights_owner) + " " + getString(R.string.about_dialog_contdesign) + "</p>"
						
						+ "<p><b><u><font size=\"10\">Software</font></u></b></p>"
						+ "<p>Visual" + "Phone 2010. " + getString(R.string.about_dialog_rights_owner) + " Examplesoft." + "</p>"
						+ "<p><b><u><font size=\"10\">" + getString(R.string.about_dialog_credits_title) + "</font></u></b></p>"
						+ "<p>ActionBarSherlock</p>"
						+ "<p>ViewPagerIndicator</p>";

				TextView aboutMessage = new TextView(this);

				// Web addresses in the rendered text become tappable links.
				aboutMessage.setAutoLinkMask(Linkify.WEB_URLS);
				aboutMessage.setText(Html.fromHtml(aboutText));
				aboutMessage.setPadding(10, 5, 10, 5);
				aboutMessage.setTextSize(16);

				// The ScrollView lets long text scroll inside the dialog.
				ScrollView aboutScroll = new ScrollView(this);
				
				aboutScroll.setBackgroundColor(Color.WHITE);
				aboutScroll.addView(aboutMessage);

				result = new AlertDialog.Builder(this)
				
						.setTitle(getString(R.string.about_dialog_title))
						.setCancelable(true)
						.setPositiveButton(getString(android.R.string.ok), null)
						.setView(aboutScroll)
						.create();
				
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Used only from Honeycomb on. The settings argument picks the XML: basic loads the navigation
	 * list, about loads the about entry, and any other value leaves the fragment empty.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class SettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
			String settings = getArguments().getString("settings");			
			
			if ("basic".equals(settings)) {
				
				addPreferencesFromResource(R.xml.preferences_basic);
				
				// getActivity() is the preferences activity, which serves as the context for the
				// channel query and the batch update.
				setupNavigationSettings(
						getActivity(), 
						(ChannelListPreference) findPreference(newsAppPreferencesActivity.PREFS_NAVIGATION));
					
			} else if ("about".equals(settings)) {
				
				addPreferencesFromResource(R.xml.preferences_about);
				
				setupAboutSettings(getActivity(), 
								   findPreference(newsAppPreferencesActivity.PREFS_ABOUT));
			}
		}
	}	
}
