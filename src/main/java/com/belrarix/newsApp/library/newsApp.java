package com.belrarix.newsApp.library;

import android.app.Application;

import com.belrarix.newsApp.library.loader.ImageLoaderManager;

/**
 * The application: its instance is reachable from the provider's schema classes and utilities,
 * and it creates the image loader before any screen asks for it.
 */
public class newsApp extends Application {

	private static newsApp sInstance;

	public newsApp() {
		sInstance = this;
	}

	public static newsApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderManager.getSingleton(this);
	}
}
