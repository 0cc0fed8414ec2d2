package com.belrarix.newsApp.library.classes;

/**
 * Plain data holder for a channel row: _URL is its data column, _feedType 0 news, 1 media.
 */
public class Channel {
	public int _id;
	public String _URL;
	public int _feedType;
}
