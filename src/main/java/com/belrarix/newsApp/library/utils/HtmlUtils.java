package com.belrarix.newsApp.library.utils;

public class HtmlUtils {
	/**
	 * Decodes decimal character references such as "&#233;", plus "&quot;", and drops any other
	 * '&' sequence. Example: "a&#65;b&amp;c" gives "aAbc". data must not be null.
	 */
	public static String removeASCIITags(String data) {
		int indexFrom;
		int indexTo;
		int indexAmpersand = data.indexOf('&');
		if (indexAmpersand >= 0) {
			indexFrom = 0;
			StringBuilder resultado = new StringBuilder();
			while (indexAmpersand >= 0) {
				resultado.append(data.substring(indexFrom, indexAmpersand));
				indexTo = data.indexOf(';', indexAmpersand);
				// A ';' more than ten characters after the '&', or no ';' at all, means this is
				// not a reference. Only the '&' itself is dropped, and scanning resumes right
				// after it.
				if (indexTo < 0 || indexTo > (indexAmpersand + 10)) {
					indexFrom = indexAmpersand + 1;
					indexAmpersand = data.indexOf('&', indexFrom);
				} else {
					try {
						// Skips "&#" and reads the rest as decimal digits. Hex forms like "&#x41;"
						// fail here and are dropped.
						resultado.append((char) Integer.parseInt(data.substring(indexAmpersand + 2, indexTo)));
					} catch (NumberFormatException | IndexOutOfBoundsException e) {
						if (data.substring(indexAmpersand + 1, indexTo).equalsIgnoreCase("quot"))
							resultado.append('"');
					}

					indexFrom = indexTo + 1;
					indexAmpersand = data.indexOf('&', indexFrom);
				}
			}
			resultado.append(data.substring(indexFrom));
			return resultado.toString();
		}
		return data;
	}	
	
	public static String removeImgTags(String row){
		// The lazy match removes from "<img" to the first '>'. '.' does not cross line breaks, so
		// a tag split over lines is kept.
		return row.replaceAll("<img.+?>", "");
	}

	public static String removeHTMLTags(String data) {
		// Unlike removeImgTags, "(.|\n)" lets a tag span several lines.
		return data.replaceAll("<(.|\n)*?>", "");
	}
	
	public static String removeHTMLFromString(String row){
		// Tags are stripped before references are decoded, so a decoded "&#60;" stays as text
		// instead of being taken for the start of a tag.
		return removeASCIITags(removeHTMLTags(row));
	}
        
    /**
     * Returns the src of the first tag starting with "<img", or "" if there is none. Example:
     * "<p><img src='a.jpg'></p>" gives "a.jpg".
     */
    public static String extractImage(String htmlCode) {
        int tagtail;
        int taghead;
        int balance = 0;
        final int len = htmlCode.length();
        for (int i = 0; i < len; i++) {
                if (htmlCode.charAt(i) == '<') {
                        taghead = i++;
                        if (!htmlCode.startsWith("img", i)) {
                                continue;
                        }
                        // i now sits on the 'm', so the search for the closing '>' starts at the
                        // 'g'.
                        tagtail = ++i;

                        // Each '<' inside the tag must be closed by its own '>' before a '>' can
                        // end the tag.
                        while ((++tagtail) < len){
                                if (htmlCode.charAt(tagtail) == '<') {
                                        balance++;
                                } else if (htmlCode.charAt(tagtail) == '>') {
                                        if (balance == 0) {							
                                                return extractImageFromImgTag(htmlCode.substring(taghead, tagtail + 1));
                                        } else{
                                                balance--;
                                        }
                                }
                        }
                        // no closing '>' found: the rest of the code has been scanned
                        i = tagtail;
                }
        }
        return "";	
	
    }    
    private static String extractImageFromImgTag(String imgTag){
        String imgUrl = "";
        String [] imgStrip = null;
        int srcIndex = 0;

        if (imgTag.contains("src=")){
            srcIndex = imgTag.indexOf("src=");
            // The character right after "src=" is taken as the quote, and the URL is the text up
            // to its next occurrence.
            char delimiter = imgTag.charAt(srcIndex + "src=".length());
            imgStrip = imgTag.substring(srcIndex).split("" + delimiter);

            if(imgStrip.length > 1)
                imgUrl = imgStrip[1];
        }

        return imgUrl;
    }    
}
