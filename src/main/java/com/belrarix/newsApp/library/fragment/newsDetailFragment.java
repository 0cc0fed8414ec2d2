/*
 * Shows one news row from the content provider in the fragment's own view. A CursorLoader keyed by
 * mId fetches the row, and a SimpleCursorAdapter with newsItemBinder fills in the title, the
 * author and date, the HTML body and the image. The body container stays hidden until the WebView
 * reports that it has finished or failed. The options menu offers share, mail, open in web,
 * smaller or larger font, and a favorite toggle. The font change is kept as a pixel offset in
 * shared preferences, and the favorite is written back to the provider for the same mId. mId comes
 * from the arguments or the saved state, and it is saved again in onSaveInstanceState.
 */
package com.belrarix.newsApp.library.fragment;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.activity.newsAppWebActivity;
import com.belrarix.newsApp.library.activity.newsDetailActivity;
import com.belrarix.newsApp.library.activity.searchActivity;
import com.belrarix.newsApp.library.classes.NewsItem;
import com.belrarix.newsApp.library.loader.ImageLoaderManager;
import com.belrarix.newsApp.library.newsApp;
import com.belrarix.newsApp.library.newsAppActivity;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;
import com.belrarix.newsApp.library.utils.HtmlUtils;
import com.belrarix.newsApp.library.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class newsDetailFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	// Id del item de la base de datos;
	private int mId;
	
	/**
	 * Bundle keys used for both the fragment arguments and the saved state. ITEMID holds the
	 * provider row id. CHANNELNAME is read only when the analytics event is sent.
	 */
	public interface initBundle {
		public static final String ITEMID = "id";
		public static final String CHANNELNAME = "channel";
	}
	
	/**
	 * Column positions in the projection built by onCreateLoader (_id, title, creator, pubdate,
	 * xml, image, favorite, link), so image is 5 and favorite is 6. Reordering that projection
	 * means updating these values.
	 */
	interface cursorIndex {
		public static final int id = 0;
		public static final int title = 1;
		public static final int creator = 2;
		public static final int pubdate = 3;
		public static final int xml = 4;
		public static final int favorite = 6;
		public static final int image = 5;
		public static final int link = 7;
	}
	
    private TextView mTitleTV;
    private TextView mPubdateTV;
    private WebView mDescWV;
	
	/**
	 * Created only when an id is available in onActivityCreated, otherwise it stays null, which
	 * onCreateOptionsMenu and goToWeb check for.
	 */
	private SimpleCursorAdapter mAdapter;
	/**
	 * Only its link is filled in, and it is used as the analytics event label.
	 */
	private NewsItem mCurrentItem;
    
	//================================================================================
	// Activity Lifecycle
	//================================================================================
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments win over saved state. The loader id is mId itself, so initLoader reuses an
        // existing loader for the same row after a configuration change instead of querying again.
        super.onActivityCreated(savedInstanceState);

        // During startup, check if arguments are passed to the fragment.
        if (getArguments() != null) {
            // Set article based on argument passed in
        	mId = getArguments().getInt(initBundle.ITEMID);
        	
        	// Create new adapter
        	mAdapter = new SimpleCursorAdapter(
    		        this.getActivity(), R.layout.news_detail_layout, null,
    		        new String[] {
    		                "title",
    		                "pubdate",
    		                "xml",
    		                "image" },
    		        new int[] {
    		                R.id.title,
    		                R.id.pubDate,
    		                R.id.description,
    		                R.id.newsImage }, 0);
        	
        	// Set listener
        	mAdapter.setViewBinder(new newsItemBinder());
        	
        	// Init the loader
        	getLoaderManager().initLoader(mId, null, this);
        } else if (savedInstanceState != null) {
            // Set article based on saved instance state defined during onSaveInstanceState
        	mId = savedInstanceState.getInt(initBundle.ITEMID);
        	
        	// Create new adapter
        	mAdapter = new SimpleCursorAdapter(
    		        this.getActivity(), R.layout.news_detail_layout, null,
    		        new String[] {
    		                "title",
    		                "pubdate",
    		                "xml",
    		                "image" },
    		        new int[] {
    		                R.id.title,
    		                R.id.pubDate,
    		                R.id.description,
    		                R.id.newsImage }, 0);
        	
        	// Set listener
        	mAdapter.setViewBinder(new newsItemBinder());
        	
        	// Init the loader
        	getLoaderManager().initLoader(mId, null, this);
        } else {
        	// Para que no analize las ROWID anteriores. Id no existente: ROWID comienza en 1
    		mId = -1;
    		
            // Ocultar el contador de carga
            if(getView() != null)
            	if(getView().findViewById(R.id.cargandoPB) != null)
            		getView().findViewById(R.id.cargandoPB).setVisibility(View.INVISIBLE);
        }
    	
    	// The fragment adds menu items only in newsDetailActivity, or in newsAppActivity or
    	// searchActivity when their layout holds detailFragmentLayout (the two-pane case).
    	if ((this.getSherlockActivity() instanceof newsDetailActivity)){
        	// se lanza newsDetailActivity
    		setHasOptionsMenu(true);
    	} else if (this.getSherlockActivity() instanceof newsAppActivity){
    		// Solo si el layout incluye el fragmento de detalle
        	if (getSherlockActivity().findViewById(R.id.detailFragmentLayout) != null)
        		setHasOptionsMenu(true);
    	} else if (this.getSherlockActivity() instanceof searchActivity){
    		// Solo si el layout incluye el fragmento de detalle
        	if (getSherlockActivity().findViewById(R.id.detailFragmentLayout) != null)
        		setHasOptionsMenu(true);
    	}
    }
    
    /**
     * Returns the row being shown, or -1 when the fragment started with neither arguments nor
     * saved state.
     */
    public int getItemId(){
		return mId;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a fragment recreated without arguments reload the same row through the
        // savedInstanceState branch of onActivityCreated.
        outState.putInt(initBundle.ITEMID, mId);
    }
    
    //================================================================================
	// Menu Click Listener
	//================================================================================
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	
    	// The items are inflated here only outside newsDetailActivity, and only when mAdapter
    	// exists, which means an id was supplied.
    	if (!(getSherlockActivity() instanceof newsDetailActivity)){
    		// Solo insertar menu en newsAppActivity o searchActivity
    		if (mAdapter != null) {
				inflater.inflate(R.menu.news_detail, menu);

				// Marcarlo como favorito si procede
				MenuItem item = menu.findItem(R.id.menu_favorite);
				// Reads the favorite flag with a synchronous query on the calling thread, so the
				// icon reflects the database even before the loader has delivered the row.
				Cursor cursor = getSherlockActivity().getContentResolver().query(
						newsAppDBClasses.NewsItemDB.CONTENT_URI,
						new String[] { "_id", "favorite"},
						"_id=?",
						new String[] { String.valueOf(mId) },
						null);
				// With no matching row, the item keeps the icon, title and checked state from the
				// menu resource.
				if (cursor.moveToFirst()) {
					// The column is an integer, and only 1 counts as favorite.
					boolean found = cursor.getInt(1) == 1;
					item.setIcon(found ? R.drawable.menu_favorite : R.drawable.menu_nonfavorite);
					item.setTitle(found ? R.string.menu_favorite_title : R.string.menu_unfavorite_title);
					item.setChecked(found);
				}
				cursor.close();
			}
    	}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		/*
		      - compartir
		      - mail
		      - web
		      - decrementar tamaño fuente
		      - incrementar tamaño fuente
		      - favorito
		 */

		boolean ret = true;
		// Each handled branch leaves ret true, and unknown ids fall through to the superclass at
		// the end.
		int itemId = item.getItemId();
	    if (itemId == R.id.menu_share) {
			share();
	    } else if (itemId == R.id.menu_mail) {
	    	sendMail();
	    } else if (itemId == R.id.menu_web) {
	    	goToWeb();
	    } else if (itemId == R.id.menu_dec_font || itemId == R.id.menu_inc_font) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
				// The offset is in pixels and defaults to -5 when never saved. For example, with
				// detail_title_size at 20px and the default offset, one press of the decrease item
				// gives -6, so the title becomes 14px.
				int textSizeOffset = prefs.getInt("textSize",-5);

				// Incrementar el offset conforme a la preferencia
				if(itemId == R.id.menu_dec_font){
					textSizeOffset -= 1;
				}else{
					textSizeOffset += 1;
				}

	    		// The same offset goes to the title, the date and the WebView. The WebView's
	    		// default font size takes an int, so the fractional part of the dimension is
	    		// dropped.
	    		mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_title_size)+textSizeOffset);
	    		mPubdateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_pubdate_size)+textSizeOffset);
	    		mDescWV.getSettings().setDefaultFontSize((int)(getResources().getDimension(R.dimen.detail_description_size)+textSizeOffset));

				// Guardar preferencias
				prefs.edit().putInt("textSize", textSizeOffset).commit();
	    } else if (itemId == R.id.menu_favorite) {
	    		// Actualizar el estado
				boolean newState = !item.isChecked();
				// newState is the inverse of the checked flag, which onCreateOptionsMenu set from
				// the database. The checked flag is the only in-memory record of the favorite
				// state.
				item.setIcon(newState ? R.drawable.menu_favorite : R.drawable.menu_nonfavorite);
				item.setTitle(newState ? R.string.menu_favorite_title : R.string.menu_unfavorite_title);
				item.setChecked(newState); // Usamos checked para saber la marca de favorito de cada News
				
				// Guardar en BD
				ContentValues cv = new ContentValues();
				cv.put("favorite", newState ? 1 : 0);
				// Writes 1 or 0 to the favorite column of the mId row through the content
				// resolver.
				getSherlockActivity().getContentResolver().update(
						newsAppDBClasses.NewsItemDB.CONTENT_URI, cv,
						"_id=?",
						new String[] {String.valueOf(mId)});
				
				// Actualizar el adapter del la lista si procede
				if (getSherlockActivity() instanceof newsListFragment.newsAppActivityInterface)
					((newsListFragment.newsAppActivityInterface) getSherlockActivity()).onFavoriteUpdate();
	    } else {
	    		ret = super.onOptionsItemSelected(item);
	    }
	    
	    return ret;
	}
	
	//================================================================================
	// Views
	//================================================================================

    /*
     * Create the view for this Fragment
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.news_detail_fragment, container, false);
        
        // Oculto hasta que el WebView termine de cargar
        if(view.findViewById(R.id.fragment_detail) != null)
        	view.findViewById(R.id.fragment_detail).setVisibility(View.INVISIBLE);

        // Cached here because the font-size menu items and checkTextSizes change these views later
        // without looking them up again.
        mTitleTV = (TextView) view.findViewById(R.id.title);
        mPubdateTV = (TextView) view.findViewById(R.id.pubDate);
        mDescWV = (WebView) view.findViewById(R.id.description);

		// Uses the application instance as the preferences context, with the same key and -5
		// default as the menu handler, so sizes match before any data loads.
		int textSizeOffset = PreferenceManager.getDefaultSharedPreferences(newsApp.getInstance()).getInt("textSize",-5);
		mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_title_size)+textSizeOffset);
        mPubdateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_pubdate_size)+textSizeOffset);
        mDescWV.getSettings().setDefaultFontSize((int)(getResources().getDimension(R.dimen.detail_description_size)+textSizeOffset));
      
        return view;
    }
    
	/**
	 * Reapplies the stored offset to the cached views. It needs onCreateView to have run first,
	 * since the fields are null before that.
	 */
	public void checkTextSizes() {
		int textSizeOffset = PreferenceManager.getDefaultSharedPreferences(newsApp.getInstance()).getInt("textSize",-5);

		mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_title_size)+textSizeOffset);
		mPubdateTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_pubdate_size)+textSizeOffset);
		mDescWV.getSettings().setDefaultFontSize((int)(getResources().getDimension(R.dimen.detail_description_size)+textSizeOffset));
	}

	//================================================================================
	// Data Loader
	//================================================================================
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects the single row whose _id equals the loader id, which is mId as passed to
		// initLoader.
		return new CursorLoader(
				getSherlockActivity(),
				newsAppDBClasses.NewsItemDB.CONTENT_URI,
				new String[] { "_id", "title", "creator", "pubdate", "xml", "image", "favorite", "link"},
				"_id=?",
				new String[] { String.valueOf(id) },
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Exactly one row is expected. A count of zero, for example with mId -1 or a deleted row,
		// clears the adapter's cursor instead.
		if (data.getCount() == 1) {
			// Cambiamos el contenido
			mAdapter.swapCursor(data);
			if (data.moveToPosition(0)) {
				// Bind to our new adapter.
				mCurrentItem = new NewsItem();
				mCurrentItem._link = data.getString(cursorIndex.link);
				// The adapter is not attached to any list. bindView is pointed at the fragment's
				// root view, so the from/to mapping and newsItemBinder fill in the views with ids
				// title, pubDate, description and newsImage.
				mAdapter.bindView(getView(), getSherlockActivity(), data);

				// Enviar google analytics
				EasyTracker.getTracker().sendEvent("Visita", this.getArguments().getString(initBundle.CHANNELNAME), mCurrentItem._link, 0L);
			}
			else {
				// The count was checked as 1, so position 0 should be reachable. Otherwise this
				// throws instead of binding a partial row.
				throw new IllegalStateException("couldn't move cursor to position " + 0);
			}
		}
		else {
			// The views keep whatever was bound before, but share and sendMail then return early
			// because the cursor is null.
			mAdapter.swapCursor(null);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference because the loader is releasing the cursor it handed over.
		mAdapter.swapCursor(null);
	}
	
    //====================================================================
    // METODOS PRIVADOS
    //====================================================================
    
    /*
     * onWebViewFinishLoading
     * Muestra el detalle una vez cargado el WebView
     */
    private void onWebViewFinishLoading() {
    	// Reveals the container hidden in onCreateView. getView can be null if the WebView
    	// callback arrives after the view is gone.
    	if(getView() != null)
	        if(getView().findViewById(R.id.fragment_detail) != null)
	        	getView().findViewById(R.id.fragment_detail).setVisibility(View.VISIBLE);
    }
    
    /*
     * getHTMLfromXML
     * Envuelve el contenido en un documento HTML
     */
    private String getHTMLfromXML(String XML) {
    	
    	// Resets margin and padding for every element, strips leading spaces from the body through
    	// StringUtils, and appends a trailing break.
    	return
    	 "<html><head><style>* {margin:0;padding:0;}</style></head><body>" +
    	 StringUtils.removeInitialSpaces(XML) +	 
    	 "</br></body>";    			  
    }
    
    /*
     * sendMail
     * envia la información de la noticia que se está viendo en el content
     * through email.
     */
    private void sendMail() {
    	
    	// Reads the cursor at its current position, which onLoadFinished moved to the only row, 0.
    	if (mAdapter.getCursor() != null) {
	        String title=mAdapter.getCursor().getString(cursorIndex.title);
			long pubdateMillis = mAdapter.getCursor().getLong(cursorIndex.pubdate);
			SimpleDateFormat dateOutFormatter = new SimpleDateFormat(getString(R.string.Date_Output_Format), new Locale("es", "ES"));
			// A stored pubdate of 0 means no date, so the text carries an empty string instead of
			// the epoch date.
			String pubDate = (pubdateMillis == 0?"":dateOutFormatter.format((new Date(pubdateMillis))));
	        String description=mAdapter.getCursor().getString(cursorIndex.xml);
	        String creator=mAdapter.getCursor().getString(cursorIndex.creator);
	        
	        String link=mAdapter.getCursor().getString(cursorIndex.link);
	        
	        Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/html");
			// A single empty address leaves the recipient for the user to fill in.
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject_prefix) + title);
			// The body is built as HTML (author, date, body without img tags, link paragraph) and
			// converted by Html.fromHtml into styled text for the mail client.
			i.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml( creator + " " + pubDate +
					" <br> "+ HtmlUtils.removeImgTags(description) + 
					" <p><a href='"+link+"'>"+getString(R.string.mail_news_link)+"</a></p>"
					, null, null));

			// If no app handles ACTION_SEND with text/html, the exception is logged and a toast is
			// shown instead of crashing.
			try {
			    startActivity(i);
			}
			catch (ActivityNotFoundException ex) {
				Log.e("newsApp_Detail", "Error al enviar email: " + ex.getMessage());
			    Toast.makeText(this.getActivity(), "No se ha encontrado un cliente de correo", Toast.LENGTH_LONG).show();
			}
    	}
    }
    
    /*
     * share
     * Compartir el enlace del contenido/web por whatsapp, twitter, facebook, etc.
     * 
     */
    private void share() {
    	// Nothing to share while the row is missing or not loaded yet.
    	if (mAdapter.getCursor() == null)
    		return;
    	String twitterPre = getResources().getString(R.string.twitter_Pre);
    	String twitterPost = getResources().getString(R.string.twitter_Post);
    	// Spaces are added only next to a non-empty prefix or suffix. For example, prefix "A" with
    	// an empty suffix gives "A " followed by the link.
    	String mensajeTwitter = twitterPre+(twitterPre.length() == 0 ? "":" ")+mAdapter.getCursor().getString(cursorIndex.link)+(twitterPost.length() == 0 ? "":" ")+twitterPost;
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain"); 

		// Lists every activity that accepts plain-text ACTION_SEND, so each can get its own intent
		// pinned with setPackage.
		List<ResolveInfo> resInfo = getSherlockActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
		if (!resInfo.isEmpty()){
		    for (ResolveInfo resolveInfo : resInfo) {
		        String packageName = resolveInfo.activityInfo.packageName;
		        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
		        targetedShareIntent.setType("text/plain");
		        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, mAdapter.getCursor().getString(cursorIndex.title));
		        // Only the Twitter client gets the prefixed and suffixed message. Every other app
		        // receives just the link, with the title as subject.
		        if(packageName.equalsIgnoreCase("com.twitter.android")){
		    		targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mensajeTwitter);
		        }else{
		            targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mAdapter.getCursor().getString(cursorIndex.link));
		        }
		        targetedShareIntent.setPackage(packageName);
		        targetedShareIntents.add(targetedShareIntent);
		    }
		    // The first targeted intent becomes the chooser's main entry and the rest go in
		    // EXTRA_INITIAL_INTENTS, so each app appears with its own extras. When no app matched,
		    // nothing is launched.
		    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Selecciona app para compartir");
		    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
		    startActivity(chooserIntent);
		}
    }    

    /*
     * goToWeb
     * Abre en un webView (opcion web) la URL especificada en el content
     * 
     */
    private void goToWeb() {
    	// Does nothing until an id has been supplied and a row has loaded, and otherwise passes
    	// the row's link to the web activity as "URL".
    	if (mAdapter != null)
			if (mAdapter.getCursor() != null) {

				Intent i = new Intent(getSherlockActivity(), newsAppWebActivity.class);
			    i.putExtra("URL", mAdapter.getCursor().getString(cursorIndex.link));
			    startActivity(i);				
			}
    }
    
    //================================================================================
	// SimpleCursorAdapter ViewBinder
	//================================================================================
	
	/*
	 * Presentación de los datos: autor en negrita y color negro sobre la fecha
	 */
	private class newsItemBinder implements SimpleCursorAdapter.ViewBinder {
		/**
		 * Returning true means the binder set the view itself. Returning false, as for the title,
		 * lets SimpleCursorAdapter apply its default text binding.
		 */
		@Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {


            if (view.getId() == R.id.pubDate) {

	        		// The creator and pubdate columns are read directly by index, even though the
	        		// view is mapped from "pubdate", so both appear in this one TextView.
	        		String creator = cursor.getString(cursorIndex.creator);
	        		SimpleDateFormat dateOutFormatter = new SimpleDateFormat(getResources().getString(R.string.Date_Output_Format),new Locale("es", "ES"));
	        		long pubdateMillis = cursor.getLong(cursorIndex.pubdate);
	        		String pubDate = (pubdateMillis == 0?"":dateOutFormatter.format((new Date(pubdateMillis))));
	        		StringBuilder sb = new StringBuilder();
	        		// Capitalizes only the first character of the formatted date, for example a
	        		// date starting "lunes" becomes "Lunes".
	        		if (pubDate.length() > 0)
	        			pubDate = pubDate.substring(0, 1).toUpperCase() + pubDate.substring(1);

                    // With a creator, the text is the creator, a newline, then the date. The bold
                    // black spans cover just the creator: for a 5-character creator, characters 0
                    // to 5, with the date starting at 6. Without a creator, only the date is shown
                    // with no styling.
                    if (creator != null)
    	        		sb.append(creator).append('\n');
    	        	sb.append(pubDate);
    	        	Spannable spannable = new SpannableString(sb.toString());
                    if (creator != null) {
    	                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, creator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, creator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

		    		((TextView)view).setText(spannable);
                	return true;
            } else if (view.getId() == R.id.newsImage) {

        			// The image column holds an image address. When it is null or empty, the
        			// view's bitmap is cleared and the view is set to GONE so it takes no space.
        			String attachment = cursor.getString(columnIndex);

        			if ((attachment != null) && (attachment.length() > 0)) {
    					// Mostrar la imagen
    					ImageLoaderManager.getSingleton(null).displayImage(0, attachment, (ImageView) view, ImageLoaderManager.ImageType.NEWS_DETAIL, 0);
    					view.setVisibility(View.VISIBLE);
    				}
        			else {
    					((ImageView)view).setImageBitmap(null);
    					view.setVisibility(View.GONE);
                	}

                	return true;
            } else if (view.getId() == R.id.description) {

                	WebView wv = (WebView)view;
        	    	// Image tags are stripped before wrapping, and the page is loaded from a
        	    	// string with an empty base URL.
        	    	String attachment = HtmlUtils.removeImgTags(cursor.getString(columnIndex));
        	    	wv.loadDataWithBaseURL("", getHTMLfromXML(attachment), "text/html", "utf-8", "");  
        	    	// newsWebClient routes link taps elsewhere and reveals the hidden detail view
        	    	// once loading finishes or fails.
        	    	wv.setWebViewClient(new newsWebClient());
        	    	wv.setHorizontalScrollBarEnabled(false);
        	    	wv.setFocusable(false);
                	return true; // true because we handled the process of binding the data to the view
            } else {
                	return false;
            }
		}
	}	
	
	// Clase para generar un Webclient que abrira las url en otra activity web independiente
    private class newsWebClient extends WebViewClient { 
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)  { 
			// For mailto: links, the address after the 7-character scheme becomes the recipient of
			// a send intent. Every other URL opens in newsAppWebActivity.
			if(url.startsWith("mailto:")) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/html");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{url.substring(7)});
				startActivity(i);
			}
			else {
			    Intent i = new Intent(getSherlockActivity(), newsAppWebActivity.class);
			    i.putExtra("URL", url);
			    startActivity(i);
			}
            // True stops the WebView from navigating itself, so the article body never leaves this
            // page.
            return (true);  
        }
		
		@Override
		public void onPageFinished(WebView view, String url) {
		    onWebViewFinishLoading();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Errors also reveal the detail, so a failed load does not leave the fragment
			// invisible.
			onWebViewFinishLoading();
		}
    }
}
