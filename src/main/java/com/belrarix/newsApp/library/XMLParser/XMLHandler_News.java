package com.belrarix.newsApp.library.XMLParser;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.classes.NewsItem;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;
import com.belrarix.newsApp.library.provider.newsAppProvider;
import com.belrarix.newsApp.library.utils.HtmlUtils;
import com.belrarix.newsApp.library.utils.StringUtils;
import com.belrarix.newsApp.library.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler_News extends DefaultHandler {

	private final static String LOG_TAG = "newsApp_XMLParser";

	private boolean inItem = false;


	private Context mContext;
	private NewsItem mCurrent;
	private ArrayList<ContentProviderOperation> mBatch;
	/**
	 * Stored ids of this channel, loaded once in startDocument. They choose update or insert, and
	 * mark old items for deletion.
	 */
	private ArrayList<Integer> mCurrentIds;
	private int mChannel;	
	/**
	 * Raw description text of the current item, HTML left in, saved as the xml column. It is
	 * cleared at every item end.
	 */
	private StringBuilder	mXMLBuilder;
	private SimpleDateFormat _dateFormatter;
	private StringBuilder	mBuilder;
	/**
	 * Items published before this time are never written, and their stored rows are deleted.
	 */
	private long mTimeThreshold;

	public XMLHandler_News (Context ctx, long timeThreshold, int channelID){
		super();
		mContext = ctx;
		mChannel = channelID;
		mTimeThreshold = timeThreshold;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		String format = mContext.getResources().getString(R.string.Date_Input_Format);
		_dateFormatter = new SimpleDateFormat(format, Locale.ENGLISH);
		mBatch = new ArrayList<ContentProviderOperation>();
		mBuilder = new StringBuilder();
		mXMLBuilder = new StringBuilder();

		final ContentResolver resolver = mContext.getContentResolver();

		//Obtenemos los id ya insertados de la DB
		Cursor cursor = resolver.query(newsAppDBClasses.NewsItemDB.CONTENT_URI, 
				new String[]{ "_id" }, 
				"channel=?", 
				new String[] { String.valueOf(mChannel) }, null);

		if(cursor.moveToFirst()){
			mCurrentIds = new ArrayList<Integer>(cursor.getCount());

			do{
				mCurrentIds.add(cursor.getInt(0));
			}while(cursor.moveToNext());

		}else{
			mCurrentIds = new ArrayList<Integer>(0);
		}
		cursor.close();

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		try {
			//Marcamos como no ordenadas las noticias del canal antes de aplicar el lote
			ContentValues cv = new ContentValues();
			cv.put("orderNum", 1000);
			// Rows of this channel that are missing from the feed end up with the same order value
			// as items that have no order. The reset is the batch's first operation, so it is
			// applied only together with the items.
			mBatch.add(0, ContentProviderOperation.newUpdate(newsAppDBClasses.NewsItemDB.CONTENT_URI).withValues(cv).withSelection("channel=? AND orderNum<1000", new String[]{ String.valueOf(mChannel) }).build());

			// A failed batch is logged and rethrown, so the parse fails.
			mContext.getContentResolver().applyBatch(newsAppProvider.CONTENT_AUTHORITY, mBatch);

		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "Error en el XML: " + e.getMessage());
			throw new SAXException(e);
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "Error en el XML: " + e.getMessage());
			throw new SAXException(e);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text can arrive in several pieces, so it is collected until the end tag, where it is
		// read and then cleared.
		mBuilder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes att) throws SAXException {
		super.startElement(uri, localName, name, att);

		//Si Empieza un item
		if(localName.equalsIgnoreCase("item")){ 
			inItem = true;
			mCurrent = new NewsItem();

			mBuilder.setLength(0);
		}else if(inItem && localName.equalsIgnoreCase("enclosure")){

			//si es un jpg
			if("image/jpeg".equalsIgnoreCase(att.getValue("type"))){
				mCurrent._image = att.getValue("url");
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Elements before the first item are skipped. Their text stays in mBuilder until the item
		// start clears it.
		if(mCurrent != null){			

			if(localName.equalsIgnoreCase("title")){
				mCurrent._title = StringUtils.removeInitialSpaces(mBuilder.toString());
				mCurrent._title = HtmlUtils.removeHTMLFromString(mCurrent._title);
				
				
			}else if(localName.equalsIgnoreCase("guid")){
				if(mCurrent._link == null || mCurrent._link.startsWith("http://") == false){
					
					mCurrent._link = StringUtils.removeInitialSpaces(mBuilder.toString());
					
				}
				
			}else if(localName.equalsIgnoreCase("link")){
				if(mCurrent._link == null || mCurrent._link.startsWith("http://") == false){
					
					mCurrent._link = StringUtils.removeInitialSpaces(mBuilder.toString());
					
				}
				
			}else if(localName.equalsIgnoreCase("description")){
				String descr = StringUtils.removeInitialSpaces(mBuilder.toString());
				
				// HtmlUtils.extractImage searches the raw HTML only when no jpeg enclosure was
				// seen.
				if(mCurrent._image == null){
					mCurrent._image = HtmlUtils.extractImage(descr);
				}
				
			// The raw HTML description goes into the xml text before tags are stripped for
			// _description.
			mXMLBuilder.append(descr);
				
				mCurrent._description = StringUtils.removeInitialSpaces(HtmlUtils.removeHTMLFromString(descr));
				
			}else if(localName.equalsIgnoreCase("pubDate")){
				String date = StringUtils.removeInitialSpaces(mBuilder.toString());
				// A date that cannot be parsed becomes 0, so with a positive threshold the item
				// counts as old.
				mCurrent._pubdate = Utils.parseDateWithDefaultValue(date, 0L, _dateFormatter);
			}else if(name.equalsIgnoreCase("author")){
				mCurrent._creator = HtmlUtils.removeHTMLFromString(mBuilder.toString());
				mCurrent._creator = StringUtils.removeInitialSpaces(mCurrent._creator);
				mCurrent._creator = StringUtils.removeFinalSpaces(mCurrent._creator);

			}else if(name.equalsIgnoreCase("dc:creator")){
				if(mCurrent._creator == null || mCurrent._creator.length() == 0){
					mCurrent._creator = HtmlUtils.removeHTMLFromString(mBuilder.toString());
					mCurrent._creator = StringUtils.removeInitialSpaces(mCurrent._creator);
					mCurrent._creator = StringUtils.removeFinalSpaces(mCurrent._creator);
				}
				
			}else if(localName.equalsIgnoreCase("item")){
				//Solo se procesan las noticias con link http, descripcion y titulo
				if(mCurrent._link != null && mCurrent._link.length() != 0 && mCurrent._link.startsWith("http://")){
					if(mCurrent._description != null && mCurrent._description.length() != 0){
						if(mCurrent._title != null && mCurrent._title.length() != 0){
							// Title, description and link are all present at this point, so the
							// item can be stored.
							mCurrent._channel = mChannel;
							// _XML holds all description text collected since the previous item
							// end.
							mCurrent._XML = mXMLBuilder.toString();
							mCurrent._id = (mCurrent._channel + mCurrent._link).hashCode();
							
							if(mCurrent._image == null){
								mCurrent._image = "";
							}
							
							// At or after the threshold the row is updated or inserted. Before it,
							// the row is deleted if stored and skipped otherwise.
							if(mCurrent._pubdate >= mTimeThreshold)
							{								
								if(mCurrentIds.contains(mCurrent._id)){
									//Si lo tiene simplemente actualizamos el valor

									Uri itemUri = newsAppDBClasses.NewsItemDB.buildItemUri(String.valueOf(mCurrent._id));
									ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(itemUri);
									fillOperationWithNewsItem(op, mCurrent);
									mBatch.add(op.build());

								}else{
									ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(newsAppDBClasses.NewsItemDB.CONTENT_URI);
									fillOperationWithNewsItem(op, mCurrent);
									mBatch.add(op.build());
								}	
							}
							else{
								//Borramos las obsoletas que ya estaban insertadas
								if(mCurrentIds.contains(mCurrent._id)){
									Uri itemUri = newsAppDBClasses.NewsItemDB.buildItemUri(String.valueOf(mCurrent._id));

									ContentProviderOperation.Builder op = ContentProviderOperation.newDelete(itemUri);
									
									mBatch.add(op.build());
								}
							
							}
							
						}else{
							//No hay titulo
							Log.e(LOG_TAG, "Noticia sin titulo. No se inserta");
						}

					}else{
						//No hay descripcion
						Log.e(LOG_TAG, "Noticia sin descripcion. No se inserta");
					}

				}else{
					//No hay link
					Log.e(LOG_TAG, "Noticia sin link. No se inserta");
				}
				
				// Cleared for every item, written or not, so no description carries over to the
				// next item.
				mXMLBuilder.setLength(0);
				inItem = false;
			}else if (localName.equalsIgnoreCase("order")) {
				// An order that cannot be read becomes 1000, the same value endDocument gives to
				// rows without an order.
				mCurrent._order = Utils.parseIntWithDefaultValue(StringUtils.removeInitialSpaces(mBuilder.toString()), 1000);
			}

			
			mBuilder.setLength(0);
		}
	}


	/**
	 * The same column values serve both insert and update, and the _id sets the primary key of a
	 * new row.
	 */
	private void fillOperationWithNewsItem(ContentProviderOperation.Builder op, NewsItem item) {
		op.withValue("_id", item._id);
		op.withValue("orderNum", item._order);
		op.withValue("pubdate", item._pubdate);
		op.withValue("channel", item._channel);
		op.withValue("xml", item._XML);
		op.withValue("description", item._description);
		op.withValue("title", item._title);
		op.withValue("creator", item._creator);
		op.withValue("image", item._image);
		op.withValue("link", item._link);
	}

}
