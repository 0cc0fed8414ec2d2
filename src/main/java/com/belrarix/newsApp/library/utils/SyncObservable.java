package com.belrarix.newsApp.library.utils;

import java.util.Observable;

/**
 * Observable whose every notifyObservers(token) reaches all observers, with no setChanged call.
 */
public class SyncObservable extends Observable {

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
}
