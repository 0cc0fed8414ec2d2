// Stand-in for the ad SDK's AdSize (no registry serves that SDK): only the banner size the
// project uses, in dp.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mHeight;

	public AdSize(int width, int height) {
		mHeight = height;
	}

	public int getHeight() {
		return mHeight;
	}
}
