/*
 * Pins the text helpers to literal input and output pairs. It covers HtmlUtils entity and tag
 * stripping, StringUtils one-sided whitespace trimming, and Utils number and date parsing that
 * falls back to a caller's default.
 */
package com.belrarix.newsApp.library;

import static org.junit.Assert.assertEquals;

import com.belrarix.newsApp.library.utils.HtmlUtils;
import com.belrarix.newsApp.library.utils.StringUtils;
import com.belrarix.newsApp.library.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void htmlUtilsStripTagsAndDecodeReferences() {
		// Numeric references are decoded, but &amp; and a bare & are removed rather than turned
		// into a character, so a&#65;b&amp;c gives aAbc.
		assertEquals("aAbc", HtmlUtils.removeASCIITags("a&#65;b&amp;c"));
		assertEquals("say \"hi\" a  b", HtmlUtils.removeASCIITags("say &quot;hi&quot; a & b"));
		assertEquals("ab", HtmlUtils.removeASCIITags("a&;b"));
		// Tags are dropped even when one spans a line break, and references are decoded in one
		// pass only, so &#38;#60; ends as the literal &#60;.
		assertEquals("xy&#60;", HtmlUtils.removeHTMLFromString("<p>x<b\nclass='a'>y</b>&#38;#60;</p>"));
		assertEquals("a  b", HtmlUtils.removeImgTags("a <img src='x.jpg'/> b"));
		assertEquals("a.jpg", HtmlUtils.extractImage("<p><img src='a.jpg'></p>"));
		assertEquals("", HtmlUtils.extractImage("<p>no image</p><img"));
	}

	@Test
	public void stringUtilsTrimOneSideOnly() {
		assertEquals("abc \n", StringUtils.removeInitialSpaces("\n\t  abc \n"));
		assertEquals("\n abc", StringUtils.removeFinalSpaces("\n abc \t\n"));
		// A string made only of whitespace comes back empty.
		assertEquals("", StringUtils.removeInitialSpaces(" \n "));
	}

	@Test
	public void utilsParseWithDefaults() {
		assertEquals(12, Utils.parseIntWithDefaultValue("12", 1000));
		assertEquals(1000, Utils.parseIntWithDefaultValue("doce", 1000));
		assertEquals(1000, Utils.parseIntWithDefaultValue(null, 1000));
		SimpleDateFormat rss = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		// One second after the epoch in RFC 822 form parses to 1000 milliseconds, while text that
		// does not parse yields the given default.
		assertEquals(1000L, Utils.parseDateWithDefaultValue("Thu, 01 Jan 1970 00:00:01 +0000", 0L, rss));
		assertEquals(0L, Utils.parseDateWithDefaultValue("ayer", 0L, rss));
	}
}
