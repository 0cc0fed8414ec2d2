/*
 * Keeps one pending-request list per channel id, hands them one at a time to an ImageLoader as its
 * listener, and puts finished bitmaps into the ImageViews that asked for them. displayImage shows
 * a cached thumbnail at once or appends a request to its channel's list and nudges the loader,
 * while loadChannelImages points the loader at a channel. When the current list runs dry,
 * onEmptyQueue picks the nearest non-empty list by key order around the last requested channel.
 * Downloaded bitmaps are scaled by type, stored in the loader's memory cache, and posted to the UI
 * thread only if the view still wants that URL. Image files are named by the URL's hash code under
 * one base directory.
 */
package com.belrarix.newsApp.library.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.newsApp;
import com.belrarix.newsApp.library.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImageLoaderManager implements ImageLoader.ImageLoaderListener
{
	private static final String LOG_TAG = "ILM";
	
	/**
	 * Channel id reserved for search results; its list is created on demand in displayImage rather
	 * than through setQueues.
	 */
	public static final int SEARCH_ID = -1;
	
	public enum ImageType { NEWS_LIST, 
							NEWS_DETAIL, 
							MEDIA_LIST,
							SEARCH_LIST};
	
	/**
	 * Manejador Singleton
	 */
	private static ImageLoaderManager _singleton = null;
	
	/**
	 * Colas de descarga por canal
	 * +----------------------------------------------------+
	 * + Key: Identificador del canal.                      +
	 * + Value: Cola de imágenes pendientes del canal.      +
	 * +----------------------------------------------------+
	 * 
	 * Especifica que posiciones están "pendientes" de descargar.
	 */
	private SparseArray<ArrayList<ImageLoader.ImageLoaderClass>> mChannelQueues = new SparseArray<ArrayList<ImageLoader.ImageLoaderClass>>();
	
	/**
	 * Channel most recently passed to loadChannelImages; both the requeue and the empty-queue
	 * search are anchored on it.
	 */
	private int mLastChannelLoaded;
	
	/**
	 * Channel whose list the loader is working through as far as this class knows; set by
	 * loadChannelImages only when the loader took the list directly, and otherwise by
	 * onNeedRequeue and onEmptyQueue.
	 */
	private int mCurrentChannelDownloading;
	
	private ImageLoader mLoader;
	
	private int mThumbSize;
	private int mThumbMediaSize;
	
	/**
	 * Static, so getFileUri and displayImage build paths from whatever the last constructed
	 * instance set.
	 */
	private static String mBaseDir;
	
	/**
	 * Singleton
	 */
	public static ImageLoaderManager getSingleton(Context context) 
	{
		if (_singleton == null) {
			_singleton = new ImageLoaderManager(context);
		}
		
		return _singleton;
	}
	
	/**
	 * Constructor de la clase.
	 */
	public ImageLoaderManager(Context context) {
		mLoader = new ImageLoader(context);
		mLoader.setImageLoaderListener(this);
		
		// Directorio base para la descarga de imagenes
		mBaseDir = Utils.getExternalAppPath();
		if (mBaseDir == null) {
			mBaseDir = newsApp.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
		}
		// The suffix is appended with no separator added; each image file is then this path, a
		// slash, and the URL's hash code.
		mBaseDir += "images";
		
		File cacheDir = new File(mBaseDir);
		if (!cacheDir.exists()) cacheDir.mkdirs();
		
		mThumbSize = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
		mThumbMediaSize = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_media_size);
		// Media thumbnails are scaled to twice the dimension resource.
		mThumbMediaSize *= 2;
	}

	/**
	 * Makes the keys match channelId: missing channels get an empty list, existing lists keep
	 * their pending requests, and keys not in the argument are dropped.
	 */
	public void setQueues(ArrayList<Integer> channelId) {
		int i;
		int newLength = channelId.size();
		
		// Add new channels
		for (i = 0; i < newLength; i++) {
			if (mChannelQueues.indexOfKey(channelId.get(i)) < 0) {
				// Generar nueva cola si no existe.
				mChannelQueues.put(channelId.get(i), new ArrayList<ImageLoader.ImageLoaderClass>());
			}
		}
		
		int currentSize = mChannelQueues.size();
		// After adding, every given id is a key, so the map is larger only when stale keys remain;
		// for example ids {3,5} over keys {1,3,5} give currentSize 3 and key 1 is deleted.
		// Duplicate ids make newLength larger and only log.
		if (newLength < currentSize) {
			// Remove canceled channels
			for (i = 0; i < currentSize; i++) {
				int key = mChannelQueues.keyAt(i);
				if (!channelId.contains(key)) {
					mChannelQueues.delete(key);
					// Deleting shifts later keys down one index, so the index and bound step back
					// to revisit that slot.
					i--; currentSize--;
				}
			}
		} else if (newLength > currentSize) {
			Log.e(LOG_TAG, "Error: no se han insertado todos los canales.");
		}
	}
	
	public void displayImage (int channelId, String url, ImageView iv, ImageType type, int currentPosition)
	{
		if (type == ImageType.NEWS_DETAIL) {
			// Detail images bypass the queue and decode the saved file synchronously on the
			// calling thread; nothing is downloaded here, and a missing file sets a null bitmap.
			iv.setImageBitmap(mLoader.getBitmapFromFile(mBaseDir + "/" + url.hashCode()));
		} else {
			ArrayList<ImageLoader.ImageLoaderClass> channelQueue = null;
			if (channelId == SEARCH_ID) {
				channelQueue = mChannelQueues.get(SEARCH_ID);
				if (channelQueue == null) {
					mChannelQueues.put(SEARCH_ID, new ArrayList<ImageLoader.ImageLoaderClass>());
					channelQueue = mChannelQueues.get(SEARCH_ID);
				}
			} else {
				channelQueue = mChannelQueues.get(channelId);
			}
			if (channelQueue != null) {
				boolean removeQueue = true;
				// Only list types check the memory cache, which holds the scaled thumbnails stored
				// by onBitmapLoaded.
				if (type == ImageType.NEWS_LIST || type == ImageType.MEDIA_LIST) {
					Bitmap bmp = mLoader.getCache(url);
					if (bmp != null) {
						iv.setImageBitmap(bmp);
						removeQueue = false;
					}
				}
				if (removeQueue) {
					synchronized (channelQueue) {
						ChannelLoaderClass request = new ChannelLoaderClass(url, iv, channelId, type, currentPosition);
						// NEWS_DETAIL never reaches this branch, so this is always true here.
						request.mCache = (type != ImageType.NEWS_DETAIL);
						channelQueue.add(request);
					}
					
					// Comprobar si el loader esta encolado y en caso de ser este canal, relanzar de nuevo.
					if (mLoader.isLocked()) {
						// If the loader is parked and this is the channel last asked for but not
						// the one being served, the list is handed over directly; otherwise the
						// loader is only woken and rechecks its current list and then the other
						// channels.
						if (channelId == mLastChannelLoaded && channelId != mCurrentChannelDownloading) {
							loadChannelImages(mLastChannelLoaded);
						} else
							mLoader.unlockLoader();
					} else if (channelId == mLastChannelLoaded && channelId != mCurrentChannelDownloading) {
						// While the loader is busy this only flags a requeue, so the loader
						// switches to this channel's list after its current image.
						loadChannelImages(mLastChannelLoaded);
					}
				}
				Log.i(LOG_TAG, "Queded   -> Channel ID: " + channelId + "  Pos: " + currentPosition);
			}
			else {
				// TODO: Error al no encontrar la cola de descargas.
				Log.e(LOG_TAG, "Error: no se ha encontrado la cola para el channelId " + channelId + ".");
			}
		}
	}
		
	public void loadChannelImages (int channelId) {
		mLastChannelLoaded = channelId;
		if (mChannelQueues.indexOfKey(mLastChannelLoaded) >= 0) {
			// The current channel is updated only when the loader took the list at once; otherwise
			// onNeedRequeue sets it when the worker asks.
			if (mLoader.setQueue(mChannelQueues.get(mLastChannelLoaded))) {
				mCurrentChannelDownloading = channelId;
			}
		}
	}
	
	/**
     * El loader pide la última cola que se paso.
     */
    @Override
    public ArrayList<ImageLoader.ImageLoaderClass> onNeedRequeue () {
    	ArrayList<ImageLoader.ImageLoaderClass> ret;
    	// Runs on the loader thread; if setQueues removed the last channel, an empty list is
    	// returned and the worker moves on to onEmptyQueue on its next pass.
    	if (mChannelQueues.indexOfKey(mLastChannelLoaded) >= 0) {
    		mCurrentChannelDownloading = mLastChannelLoaded;
    		Log.i(LOG_TAG, "Back to: " + mLastChannelLoaded);
    		ret = mChannelQueues.get(mLastChannelLoaded);
    	}
    	else {
    		// TODO: ¿Aquí que debería de hacer?
    		Log.e(LOG_TAG, "Error on Requeueing " + mLastChannelLoaded);
    		ret = new ArrayList<ImageLoader.ImageLoaderClass>();
    	}
    	return ret;
    }
    
	/**
     * El loader está vacío. Ahora se busca en las cache de posiciones si
     * hay alguna posición que requiera de descargar. Si no hay ninguna
     * retorna <code>null</code>.
     */
    @Override
	public ArrayList<ImageLoader.ImageLoaderClass> onEmptyQueue () 
	{
		ArrayList<ImageLoader.ImageLoaderClass> newQueue;
		int size = mChannelQueues.size();
		// Example: keys {2,4,7,9} with last channel 7 at index 2 visit index 3 (key 9), then index
		// 1 (key 4), then index 0 (key 2); index 2 itself is not checked again.
		int position = mChannelQueues.indexOfKey(mLastChannelLoaded);
		
		// Recorre las colas alternando alrededor del último canal cargado:
		// una posición adelante, una atrás, dos adelante, dos atrás...
		int i = 0;
		do {
			i++;
			if (position + i < size) {
				int queueChannelId = mChannelQueues.keyAt(position + i);
				newQueue = mChannelQueues.get(queueChannelId);
				if (newQueue.size() > 0) {
					// The chosen channel becomes the one being served, while mLastChannelLoaded
					// stays as the anchor for later searches.
					mCurrentChannelDownloading = queueChannelId;
					Log.i(LOG_TAG, "Moved to: " + queueChannelId);
					return newQueue;
				}
			}
			if (position - i >= 0) {
				int queueChannelId = mChannelQueues.keyAt(position - i);
				newQueue = mChannelQueues.get(queueChannelId);
				if (newQueue.size() > 0) {
					mCurrentChannelDownloading = queueChannelId;
					Log.i(LOG_TAG, "Moved to: " + queueChannelId);
					return newQueue;
				}
			}
		} while (position + i < size || position - i >= 0);
		
		Log.i(LOG_TAG, "All queues empty.");
		return null;
	}
    
	@Override
	public void onBitmapLoaded (ImageLoader.ImageLoaderClass imageRef, Bitmap bitmap) 
	{
		// Every request queued by this class is a ChannelLoaderClass, so the cast holds.
		ChannelLoaderClass clc = (ChannelLoaderClass) imageRef;
		if (clc != null && bitmap != null) {
			Bitmap sclBmp;
			if (clc.mType == ImageType.NEWS_LIST) {
				// List thumbnails are scaled to a square of the given side, whatever the source
				// aspect ratio.
				sclBmp = Bitmap.createScaledBitmap(bitmap, mThumbSize, mThumbSize, true);
			} else if (clc.mType == ImageType.MEDIA_LIST) {
				sclBmp = Bitmap.createScaledBitmap(bitmap, mThumbMediaSize, mThumbMediaSize, true);
			} else {
				sclBmp = bitmap;
			}
			// Cargar en el image View
			ImageView view = clc.getView();
			if (view != null) {
				// The view's tag holds the URL it currently wants, compared case-insensitively; a
				// reused view now showing another URL is skipped, but the bitmap is still cached
				// below.
				String urlView = (String) view.getTag();
				if (urlView != null && urlView.equalsIgnoreCase(clc.getUrl())) {
					// The bitmap is set through the Activity that owns the view, because this
					// callback runs on the loader thread.
					BitmapDisplayer bd = new BitmapDisplayer (sclBmp, view);
					((Activity)view.getContext()).runOnUiThread(bd);
				}
			}
			
			// Guardar cache
			mLoader.cacheBitmap(sclBmp, imageRef.getUrl());
			Log.i(LOG_TAG, "Downloaded Correct -> Channel ID: " + clc.mChannelId + " Pos: " + clc.mPosition);
		} else {
			//TODO: ¿Habría que marcar este fallo de alguna manera? (Cambiar el logo o algo...)
			Log.i(LOG_TAG, "Downloaded Incorrect-> Channel ID: " + clc.mChannelId + " Pos: " + clc.mPosition);
		}
	}
	
	public class ChannelLoaderClass implements ImageLoader.ImageLoaderClass
	{
		public String mUrl;
		/**
		 * Held weakly so a queued request does not keep a discarded view alive; getView returns
		 * null once it is collected.
		 */
		public WeakReference<ImageView> mView;
		public int mChannelId;
		public int mPosition;
		public ImageType mType;
		public boolean mCache;
		
		public ChannelLoaderClass(String url, ImageView view, int channelId, ImageType type, int currentPosition) {
			mUrl = url;
			mView = new WeakReference<ImageView>(view);
			mChannelId = channelId;
			mPosition = currentPosition;
			mType = type;
			mCache = false;
		}
		
		public ImageView getView() {
			return (mView != null) ? mView.get() : null;
		}
		
		@Override
		public String getUrl() {
			return mUrl;
		}

		@Override
		public String getFileUri() {
			// The same path scheme displayImage uses for NEWS_DETAIL, so a detail view reads the
			// file saved by a list download of the same URL.
			return mBaseDir + "/" + mUrl.hashCode();
		}

		@Override
		public boolean useCache() {
			return mCache;
		}
	}
	
	/**
	 * Carries one bitmap and its target view from the loader thread to the UI thread for
	 * runOnUiThread.
	 */
	class BitmapDisplayer implements Runnable
    {
        Bitmap mBitmap;
        ImageView mImageView;

        public BitmapDisplayer(Bitmap bitmap, ImageView imageView)
        {
            mBitmap = bitmap;
            mImageView = imageView;
        }

        @Override
        public void run()
        {
            if (mBitmap != null && mImageView != null) {
            	mImageView.setImageBitmap(mBitmap);
            }
        }
    }
}
