/*
 * Holds element names for news and media feed items in two interfaces of implicit public static
 * final Strings. Both map the enclosure element: news reads it as the image, media as the link.
 */
package com.belrarix.newsApp.library.XMLParser;

public class XMLTags {
	
	public interface NewsItemTags {
		String ITEM = "item";
		String TITLE = "title";
		String DESCRIPTION = "description";
		String LINK = "link";
		String PUB_DATE = "pubDate";
		String ORDER = "order";
		String IMAGE = "enclosure";
		String CREATOR = "author";
		String CREATOR2 = "dc:creator";
		String GUID = "guid";
	}

	public interface MediaItemTags {
		String ITEM = "item";
		String LINK = "enclosure";		
		String PUB_DATE = "pubDate";
		String ORDER = "order";
		String IMAGE = "image";
	}
	
}
