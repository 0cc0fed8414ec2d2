/*
 * Plain data holder for one media entry, with _order starting at 1000. IMAGE, VIDEO and AUDIO are
 * type codes, which the fragments compare with the database type column; the other static codes
 * name image and video formats.
 */
package com.belrarix.newsApp.library.classes;

public class MediaItem {
	public String _link;
	public int _id;
	public String _image;
	public boolean _favorite;
	public int _order = 1000;
	public long _pubdate;
	public int _type;
	public int _channel;
	
	public static int IMAGE = 2;
	public static int VIDEO = 1;
	public static int AUDIO = 0;
	
	public int _format;
	
	public static int IMAGE_JPEG = 0;
	public static int IMAGE_PNG = 1;
	public static int VIDEO_MP4 = 2;
	public static int VIDEO_AVI = 3;
	public static int VIDEO_FLV = 4;
	public static int VIDEO_M4V = 5;
}
