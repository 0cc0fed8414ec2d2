/*
 * Runs one background thread that takes image requests from a queue one at a time. Each request is
 * served from an in-memory map keyed by URL hash code, from a file on disk, or from a network
 * download saved as PNG, and the result goes to a listener. The listener both supplies queues and
 * receives bitmaps. When the queue runs dry the worker asks it for another, and when it has none
 * the worker parks on a shared lock until setQueue or unlockLoader wakes it. setQueue starts the
 * thread on first use. A queue passed while the worker is busy is not installed directly but
 * flagged, so the worker asks the listener for it.
 */
package com.belrarix.newsApp.library.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImageLoader {
	private static final String LOG_TAG = "ILT";
	
	/**
	 * Manejador Singleton
	 */
	private static ImageLoader _singleton = null;
	
	/**
	 * Caché de Bitmaps
	 */
	private SparseArray<Bitmap> mCache = new SparseArray<Bitmap>(); 
	
	/**
	 * Hilo de trabajo utilizado para la descarga/carga de imagenes
	 */
	PhotosLoader photoLoaderThread = new PhotosLoader();
	
	/**
	 * Receives every loaded bitmap and is asked for new queues; the worker calls it with no null
	 * check, so it must be set before the first setQueue starts the thread.
	 */
	private ImageLoaderListener mListener;
	
	/**
	 * True only while the worker is parked in wait inside the lock; setQueue reads it to choose
	 * between installing the queue directly and flagging a requeue.
	 */
	private boolean mLocked;
	
	/**
	 * Singleton
	 */
	public static ImageLoader getSingleton(Context context) 
	{
		if (_singleton == null) {
			_singleton = new ImageLoader(context);
		}
		
		return _singleton;
	}
	
	/**
	 * Constructor de la clase.
	 */
	public ImageLoader(Context context) {
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
	}
	
	public void setImageLoaderListener(ImageLoaderListener listener) {
		mListener = listener;
	}
	
	public void cacheBitmap(Bitmap bmp, String url) {
		if (bmp != null && url != null) {
			// Entries are keyed by the URL's hash code, and the first bitmap stored for a key is
			// kept while later ones are ignored.
			int key = url.hashCode();
			if (mCache.indexOfKey(key) < 0) {
				mCache.put(key, bmp);
			}
		}
	}
	
	public Bitmap getCache(String url) {
		if (url != null) {
			return mCache.get(url.hashCode());
		}
		return null;
	}
	
	public boolean isLocked() {
		return mLocked;
	}
	
	public void unlockLoader() {
		// Wakes a parked worker without giving it a new queue; it then rechecks its current queue
		// and, if that is still empty, asks the listener again.
		synchronized (mLock) {
			mLock.notifyAll();
		}
	}
	
	public ArrayList<ImageLoaderClass> mQueue = new ArrayList<ImageLoaderClass>();
    private Object mLock = new Object();
    private volatile boolean mNeedRequeue = false;
    
	/**
	 * Returns true when the worker was parked and took the queue directly; false means the given
	 * list is not installed here and the worker will fetch one itself through onNeedRequeue on its
	 * next pass.
	 */
	public boolean setQueue(ArrayList<ImageLoaderClass> queue) {
		boolean ret = false;
		synchronized (mLock) {
			ret = mLocked;
			if (mLocked) {
				mQueue = queue;
				mLock.notifyAll();
			} else {
				mNeedRequeue = true;
			}
		}
		
	    // The worker is started lazily here, and only from the NEW state, since a Thread can be
	    // started once.
	    if (photoLoaderThread.getState() == Thread.State.NEW) {
	        photoLoaderThread.start();
	    }	
	    return ret;
	}
	
    private Bitmap getBitmap(String url, String fileName) 
    {
    	Bitmap bitmap = null;
    	
        if (url != null) {
        	// The saved file is tried before the network, so an image already stored under
        	// fileName is not downloaded again.
        	bitmap = getBitmapFromFile(fileName);
        	if (bitmap == null) {
        		Log.d(LOG_TAG, "Descargando" + fileName);
        		bitmap = getBitmapFromUrl(url, fileName);
        	} else
        		Log.d(LOG_TAG, "Desde fichero" + fileName);
        }
        return bitmap;
    }

    public Bitmap getBitmapFromFile(String filename) {
    	File f = new File(filename);
    	if (!f.exists())
    		return null;
    	
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
    }
    
    private Bitmap getBitmapFromUrl(String url, String filename) 
    {
        boolean error = false;
        File f = new File(filename);

        InputStream is = null;
        FileOutputStream os = null;
        try 
        {
            URL imageUrl = new URL(url);
            URLConnection ucon = imageUrl.openConnection();
            // Both timeouts are in milliseconds.
            ucon.setConnectTimeout(1500);
            ucon.setReadTimeout(1500);
            is = ucon.getInputStream();
            os = new FileOutputStream(f);
            
            // The stream is decoded fully into memory and then written to the file as lossless
            // PNG, so the file holds a re-encoded image rather than the received bytes.
            Bitmap dBitmap = BitmapFactory.decodeStream(is);
            if (dBitmap == null) {
            	error = true;
            	Log.e(LOG_TAG, "Error en decarga de imagen " + url);
            } else {
            	dBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }

        } 
        catch (MalformedURLException e) 
        {
            e.printStackTrace();
            error = true;
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            error = true;
        }
        finally
        {
            if (is != null) {try{is.close();}catch(IOException e){}}
            if (os != null) {try{os.close();}catch(IOException e){}}
        }
        
        // On success the bitmap is read back from the saved file, so the result goes through the
        // same decode options as getBitmapFromFile.
        return (error) ? null : getBitmapFromFile(f.getAbsolutePath());
    }

	class PhotosLoader extends Thread {
		@Override
		public void run() {
			try
			{
				while (true)
				{
					// A pending requeue takes precedence: the listener chooses which queue the
					// worker continues with. The flag is cleared first, so a setQueue during the call
					// asks again.
					if (mNeedRequeue) {
						Log.i(LOG_TAG, "Asking for Reque");
						mNeedRequeue = false;
						mQueue = mListener.onNeedRequeue();
					} else {
						int size;
						// The size is read under the queue's own monitor, the same one
						// ImageLoaderManager holds while appending requests to a channel queue.
						synchronized (mQueue) {
							size = mQueue.size();
						}
						
						if (size == 0) {
							// An empty queue hands control to the listener, which returns another
							// queue to work on or null when nothing is left.
							ArrayList<ImageLoaderClass> newQueue = mListener.onEmptyQueue(); 
							if (newQueue == null)
							{
								synchronized (mLock) {
									mLocked = true;
									Log.i(LOG_TAG, "Bloqueado.");
									// wait() releases mLock while parked, so setQueue and
									// unlockLoader can enter and call notifyAll. A setQueue
									// that came before the lock has flagged a requeue instead.
									if (!mNeedRequeue)
										mLock.wait();
									Log.i(LOG_TAG, "Desbloqueado.");
									mLocked = false;
								}
							} else {
								mQueue = newQueue;
							}
						} else {
						    ImageLoaderClass imageToLoad;
							synchronized (mQueue) {
								// Requests are served first-in first-out from the head of the
								// list.
								imageToLoad = mQueue.remove(0);
							}
							
							Bitmap bmp = null;
							// The memory cache is consulted only for requests that allow it; a
							// miss falls through to disk and then to the network.
							if (imageToLoad.useCache()) {
								bmp = mCache.get(imageToLoad.getUrl().hashCode());
							}
							if (bmp == null) {
								bmp = getBitmap(imageToLoad.getUrl(), imageToLoad.getFileUri());
							}
							
							// Called on this worker thread, also with a null bitmap when every
							// source failed.
							mListener.onBitmapLoaded(imageToLoad, bmp);
							
							// Interrupting ends the loop after the current image, or at once while
							// parked, where wait throws InterruptedException and the catch below
							// exits run.
							if (Thread.interrupted())
								break;
						}
					}
				}
			}
			catch (InterruptedException e) {}
	    }
	}
	
	public interface ImageLoaderListener {
		public ArrayList<ImageLoaderClass> onNeedRequeue ();
		public ArrayList<ImageLoaderClass> onEmptyQueue ();
		public void onBitmapLoaded (ImageLoaderClass imageRef, Bitmap bitmap);
	}
	
	public interface ImageLoaderClass {
		public String getUrl();
		public String getFileUri();
		public boolean useCache();
	}
}
