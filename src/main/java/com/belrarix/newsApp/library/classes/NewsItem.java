/*
 * Plain data holder for one news entry, including its raw XML; _order starts at 1000.
 */
package com.belrarix.newsApp.library.classes;

public class NewsItem {
	public String _title;
	public String _description;
	public String _creator;
	public String _link;
	public String _image;
	public String _XML;
	public int _id;
	public long _pubdate;
	public boolean _favorite;
	public int _order = 1000;
	public int _channel;
}
