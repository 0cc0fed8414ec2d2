/*
 * Checks which channels each UpdateToken factory reaches, through needUpdate with a channel and a
 * type, and through needDisplayDetail.
 */
package com.belrarix.newsApp.library.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UpdateTokenTest {

	/**
	 * The string packs five booleans: three needUpdate answers, a space, then two
	 * needDisplayDetail answers.
	 */
	private String matches(UpdateToken token) {
		// channel 3 as news, channel 4 as favourites, the search (-1) as a list
		return "" + token.needUpdate(3, 0) + token.needUpdate(4, 4) + token.needUpdate(-1, 2)
				+ " " + token.needDisplayDetail(3) + token.needDisplayDetail(-1);
	}

	@Test
	public void tokensReachTheChannelsTheyName() {
		assertEquals("truetruetrue falsefalse", matches(UpdateToken.updateAll()));
		assertEquals("falsetruefalse falsefalse", matches(UpdateToken.updateFavorites()));
		assertEquals("truefalsefalse falsefalse", matches(UpdateToken.updateChannel(3)));
		assertEquals("falsefalsefalse falsetrue", matches(UpdateToken.updateDetail(-1)));
		// updateFavoritesWithDetail reaches favourites as updateFavorites does, and also the
		// detail of the search as updateDetail(-1) does.
		assertEquals("falsetruefalse falsetrue", matches(UpdateToken.updateFavoritesWithDetail()));
	}
}
