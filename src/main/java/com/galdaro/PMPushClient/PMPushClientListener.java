/*
 * Callbacks through which PMPushClient reports a register or unregister outcome.
 */
package com.galdaro.PMPushClient;

public interface PMPushClientListener {
	public void pushClientRegistrationSucceed(PMPushClient client);
	public void pushClientRegistrationFailed(PMPushClient client, String reason);
}
