/*
 * Receives the server's result code and description, or -1 on failure.
 */
package com.galdaro.PMPushClient;

public interface PMPushPOSTListener {
	public void responseWithCodeAndDescription(int code, String description);
}
