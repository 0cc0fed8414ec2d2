package com.galdaro.PMPushClient;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * Registers or unregisters a device token with the push server. Validation errors reach the
 * listener on the caller's thread, while server replies arrive later on a worker thread.
 */
public class PMPushClient implements PMPushPOSTListener {
	public static String LOG_TAG = "PMPushClient";
	
	private String _secret;
	private String _package_name;
	private String _version;
	
	/**
	 * Defaults to false, so requests target production until setSandbox(true) is called.
	 */
	private boolean _sandbox;
	
	private PMPushClientListener _listener; 
	
	/** Init a PMPushClient initialized with
	 * @param secret - Application's UID
	 * 
	 * @return PMPushClient
	 */
	public static PMPushClient initWithSecret(String secret) {
		// Package name, version and listener stay null until their setters are called.
		PMPushClient result = new PMPushClient();
		result.setSecret(secret);
		
		return result;
	}
	
	/** Sets the Application UID
	 * @param secret - Application's UID
	 * 
	 * @return void
	 */
	private void setSecret(String secret) {
		_secret = secret;
	}
	
	/** Set the environment. Defaults is Production
	 * @param sandbox - Sandbox environment (true), Production environment (false) 
	 * 
	 * @return void
	 */	
	public void setSandbox(boolean sandbox) {
		_sandbox = sandbox;
	}
	
	public void setListener(PMPushClientListener listener) {
		_listener = listener;
	}
	
	/** Set the Package Name for outgoing notifications to identify application 
	 * @param package_name - Package Name
	 * 
	 * @return void
	 */	
	public void setPackageName(String package_name) {
		_package_name = package_name;
	}
	
	/** Register token obtained from Google GCM
	 * @param context - Application's Context with we will obtain shared data
	 * @param regID - Registration ID obtained from calling registration
	 * @param senderID - Sender ID used for registration
	 * 
	 * @return void
	 */	
	public void registerToken(Context context, String regID, String senderID) {		
		PMPushPOST postRequest = new PMPushPOST();
		postRequest.setListener(this);
		postRequest.setSecret(_secret);
		postRequest.setSenderID(senderID);
		postRequest.setRegID(regID);
		postRequest.setPackageName(_package_name);
		postRequest.setVersion(_version);
		
		try {
			// true sends action=1, meaning register. The call returns before the server answers.
			postRequest.sendWithSandbox(_sandbox, true);
		} catch (IllegalArgumentException e) {
			// This exception comes from the field checks in PMPushPOST, before any network work
			// starts.
			e.printStackTrace();
			
			Log.d(PMPushClient.LOG_TAG, "Registration Failed: " + e.getMessage());
			if(_listener!=null) {_listener.pushClientRegistrationFailed(this, e.getMessage());}
		} catch (IOException e) {
			e.printStackTrace();
			
			Log.d(PMPushClient.LOG_TAG, "Registration Failed: " + e.getMessage());
			if(_listener!=null) {_listener.pushClientRegistrationFailed(this, e.getMessage());}
		}
	}
	
	/** Unregister token on the push server
	 * @param context - Application's Context with we will obtain shared data
	 * @param regID - Registration ID obtained from calling registration
	 * @param senderID - Sender ID used for registration
	 * 
	 * @return void
	 */	
	public void unregisterToken(Context context, String regID, String senderID) {
		PMPushPOST postRequest = new PMPushPOST();
		postRequest.setListener(this);
		postRequest.setSecret(_secret);
		postRequest.setSenderID(senderID);
		postRequest.setRegID(regID);
		postRequest.setPackageName(_package_name);
		postRequest.setVersion(_version);
		
		try {
			// false sends action=0, meaning unregister. Failures go through the same
			// registration-failed callback.
			postRequest.sendWithSandbox(_sandbox, false);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			
			Log.d(PMPushClient.LOG_TAG, "Registration Failed: " + e.getMessage());
			if(_listener!=null) {_listener.pushClientRegistrationFailed(this, e.getMessage());}
		} catch (IOException e) {
			e.printStackTrace();
			
			Log.d(PMPushClient.LOG_TAG, "Registration Failed: " + e.getMessage());
			if(_listener!=null) {_listener.pushClientRegistrationFailed(this, e.getMessage());}
		}
	}
	
	// We assume remote call finished in different thread
	@Override
	public void responseWithCodeAndDescription(int responseCode,
			String description) {
		// 0 is the only success code. -1 is also used by PMPushPOST for local errors. This runs on
		// the request's worker thread, so listeners doing UI work must switch threads.
		if(responseCode==0) {
			Log.d(PMPushClient.LOG_TAG, "Registration Succeed");
			if(_listener!=null) {_listener.pushClientRegistrationSucceed(this);}
		} else {
			Log.d(PMPushClient.LOG_TAG, "Registration Failed: " + description);
			if(_listener!=null) {_listener.pushClientRegistrationFailed(this, description);}
		}
	}

	/** Get the Version Number
	 * @return String
	 */	
	public String getVersion() {
		return _version;
	}

	/** Set the Version Number
	 * @param version - Version Number
	 * 
	 * @return void
	 */	
	public void setVersion(String version) {
		this._version = version;
	}	
}
