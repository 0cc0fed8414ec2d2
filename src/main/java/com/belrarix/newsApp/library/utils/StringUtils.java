package com.belrarix.newsApp.library.utils;

/**
 * Trims the line breaks and indentation that feed text carries around its content.
 */
public class StringUtils {

	public static String removeInitialSpaces(String data) {
		int i = 0;
		while (i < data.length() && Character.isWhitespace(data.charAt(i)))
			i++;
		return data.substring(i);
	}

	public static String removeFinalSpaces(String data) {
		int i = data.length();
		while (i > 0 && Character.isWhitespace(data.charAt(i - 1)))
			i--;
		return data.substring(0, i);
	}
}
