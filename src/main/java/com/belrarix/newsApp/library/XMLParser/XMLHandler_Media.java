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
import com.belrarix.newsApp.library.classes.MediaItem;
import com.belrarix.newsApp.library.provider.newsAppDBClasses;
import com.belrarix.newsApp.library.provider.newsAppProvider;
import com.belrarix.newsApp.library.utils.StringUtils;
import com.belrarix.newsApp.library.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler_Media extends DefaultHandler {

	private final static String LOG_TAG = "newsApp_XMLParser";
	
	private boolean inItem = false;
	
	private Context mContext;
	private MediaItem mCurrent;
	private ArrayList<ContentProviderOperation> mBatch;
	/**
	 * Ids already stored for this channel, filled in startDocument. They decide between update and
	 * insert, and whether an old item is deleted.
	 */
	private ArrayList<Integer> mCurrentIds;
	private int mChannel;
	private SimpleDateFormat _dateFormatter;
	private StringBuilder	mBuilder;
	private long mTimeThreshold;
	
	public XMLHandler_Media(Context ctx, long timeThreshold, int channelID){
		super();
		mContext = ctx;
		mChannel = channelID;
		mTimeThreshold = timeThreshold;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		// The date pattern comes from a resource and is parsed with English month and day names.
		String format = mContext.getResources().getString(R.string.Date_Input_Format);
		_dateFormatter = new SimpleDateFormat(format, Locale.ENGLISH);
		mBatch = new ArrayList<ContentProviderOperation>();
		mBuilder = new StringBuilder();
		
	    final ContentResolver resolver = mContext.getContentResolver();
	    
	    //Obtenemos los id ya insertados de la DB
	    Cursor cursor = resolver.query(newsAppDBClasses.MediaItemDB.CONTENT_URI, 
					new String[]{ "_id" }, 
					"channel=?", 
					new String[] { String.valueOf(mChannel) }, null);
	    
	    // The channel's rows are read once here, so endElement never has to query per item.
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
			//Marcamos como no ordenados los elementos del canal antes de aplicar el lote
			ContentValues cv = new ContentValues();
			// 1000 is also the default for an item without a readable order. Rows of this channel
			// that are missing from the feed therefore sort as unordered, while the batch then
			// writes the orders of the items that are present. The reset is the batch's first
			// operation, so it is applied only together with the items.
			cv.put("orderNum", 1000);
			mBatch.add(0, ContentProviderOperation.newUpdate(newsAppDBClasses.MediaItemDB.CONTENT_URI).withValues(cv).withSelection("channel=? AND orderNum<1000", new String[]{ String.valueOf(mChannel) }).build());
        	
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
		// SAX may split one element's text over several calls, so the pieces are appended here.
		// The builder is cleared at every end tag and at each item start.
		mBuilder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes att) throws SAXException {
		super.startElement(uri, localName, name, att);
		
		//Si Empieza un item
		if(localName.equalsIgnoreCase("item")){ 
			inItem = true;
			mCurrent = new MediaItem();
			
			mBuilder.setLength(0);
		}else if(inItem && localName.equalsIgnoreCase("image")){
			mCurrent._image = att.getValue("href");
			
		}else if(localName.equalsIgnoreCase("enclosure") && mCurrent != null){			
			mCurrent._link= att.getValue("url");

			String tipo = att.getValue("type");
			// An enclosure without a type leaves the item's type and format as they are.
			if(tipo == null)
				tipo = "";
			
			if(tipo.startsWith("video")){
				mCurrent._type = MediaItem.VIDEO;
				// substring(6) drops the six characters of "video/": "video/x-m4v" gives "x-m4v".
				// Any other format leaves _format as it was.
				String format = tipo.substring(6);

				if(format.equalsIgnoreCase("x-m4v")){
					mCurrent._format = MediaItem.VIDEO_M4V;
				}

			}else if(tipo.startsWith("image")){
				mCurrent._type = MediaItem.IMAGE;
				// Same for "image/": only "image/jpeg" sets a format.
				String format = tipo.substring(6);

				if(format.equalsIgnoreCase("jpeg")){
					mCurrent._format = MediaItem.IMAGE_JPEG;
				}
			}
			
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		
		// Text that comes before the first item is ignored, such as a channel-level pubDate. The
		// item start then clears that text.
		if(mCurrent != null){		
			
			if(localName.equalsIgnoreCase("pubDate")){
				String date = StringUtils.removeInitialSpaces(mBuilder.toString());
				// A date that cannot be parsed becomes 0, which is below any positive threshold.
				// Such an item is never written, and its stored row is deleted.
				mCurrent._pubdate = Utils.parseDateWithDefaultValue(date, 0L, _dateFormatter);
			}else if (localName.equalsIgnoreCase("order")) {
				mCurrent._order = Utils.parseIntWithDefaultValue(StringUtils.removeInitialSpaces(mBuilder.toString()), 1000);
			}else if(localName.equalsIgnoreCase("item")){
				//Solo se procesan los elementos con link http
				if(mCurrent._link != null && mCurrent._link.length() != 0 && mCurrent._link.startsWith("http://")){

					mCurrent._channel = mChannel;
					mCurrent._id = (mCurrent._channel + mCurrent._link).hashCode();
					
					// A recent enough item updates its stored row or is inserted. An older one
					// deletes its row if stored and is otherwise skipped.
					if(mCurrent._pubdate >= mTimeThreshold) {
												
						if(mCurrentIds.contains(mCurrent._id)){
							//Si lo tiene simplemente actualizamos el valor
							Uri itemUri = newsAppDBClasses.MediaItemDB.buildItemUri(String.valueOf(mCurrent._id));

							ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(itemUri);
							
							fillOperationWithMediaItem(op, mCurrent);
							
							mBatch.add(op.build());
							
						}else {
							ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(newsAppDBClasses.MediaItemDB.CONTENT_URI);
						
							fillOperationWithMediaItem(op, mCurrent);
							
							mBatch.add(op.build());
						}	
						
					}
					else {
						if(mCurrentIds.contains(mCurrent._id)) {
							Uri itemUri = newsAppDBClasses.MediaItemDB.buildItemUri(String.valueOf(mCurrent._id));

							ContentProviderOperation.Builder op = ContentProviderOperation.newDelete(itemUri);
							
							mBatch.add(op.build());
						}
						
					}
				}else{
					Log.e(LOG_TAG, "Noticia sin link");
				}

				inItem = false;
			}
			
			mBuilder.setLength(0);
		}
	}


	/**
	 * Maps the item's fields to column names, and the same values serve both insert and update.
	 */
	private void fillOperationWithMediaItem(ContentProviderOperation.Builder op, MediaItem item) {
		op.withValue("_id", item._id);
		op.withValue("channel", item._channel);
		op.withValue("orderNum", item._order);
		op.withValue("pubdate", item._pubdate);
		op.withValue("image", item._image);
		op.withValue("link", item._link);
		op.withValue("format", item._format);
		op.withValue("type", item._type);
	}
}
