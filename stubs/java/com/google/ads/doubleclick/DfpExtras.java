// Stand-in for the ad SDK's DFP extras (no registry serves that SDK): a map of named values.
package com.google.ads.doubleclick;

import java.util.HashMap;
import java.util.Map;

public class DfpExtras {
	private final Map<String, Object> mExtras = new HashMap<String, Object>();

	public DfpExtras addExtra(String key, Object value) {
		mExtras.put(key, value);
		return this;
	}
}
