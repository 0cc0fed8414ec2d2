/*
 * Plain data holder for one agenda entry; _order starts at 1000 unless set.
 */
package com.belrarix.newsApp.library.classes;

public class AgendaItem {

	public String _guid;
	public int _channel_id;
	public int _id;
	public long _pubdate;
	public String _imagePath;
	public int _order = 1000;
	public boolean _isfavorite;
}
