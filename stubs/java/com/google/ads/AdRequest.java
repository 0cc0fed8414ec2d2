// Stand-in for the ad SDK's AdRequest (no registry serves that SDK): it only holds the network
// extras a caller sets; nothing is ever requested from an ad network.
package com.google.ads;

public class AdRequest {
	private Object mNetworkExtras;

	public AdRequest setNetworkExtras(Object extras) {
		mNetworkExtras = extras;
		return this;
	}
}
