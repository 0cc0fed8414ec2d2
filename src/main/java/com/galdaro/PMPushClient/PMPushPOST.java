/*
 * Sends one token registration or removal to the push server as a form-encoded POST and passes the
 * parsed XML reply to a PMPushPOSTListener. Callers fill the fields through the setters and then
 * call one send method. That method checks the fields and builds the body on the calling thread,
 * throwing IllegalArgumentException for a missing value. It then runs the request on a new thread
 * and returns at once, so the listener is called on that background thread. The listener gets the
 * reply's result and description, or -1 and an error message on any caught failure.
 */
package com.galdaro.PMPushClient;

import android.util.Log;

import com.galdaro.PMPushClient.responseXML.PMPushResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PMPushPOST {

	/**
	 * System properties that point the requests at another server; the given addresses are the
	 * defaults.
	 */
	public static final String URL_PROPERTY = "pmpush.url";
	public static final String LOCAL_URL_PROPERTY = "pmpush.local.url";
	
	/**
	 * May be null. The request is still sent, but its outcome is then not reported to anyone.
	 */
	private PMPushPOSTListener _listener;
	
	private String _package_name;
	private String _secret;
	private String _senderID;
	private String _regID;
	private String _version;
	
	public PMPushPOST() {
		
	}

	public void setListener(PMPushPOSTListener listener) {
		this._listener = listener;
	}
	
	public void setSenderID(String senderID) {
		_senderID = senderID;
	}
	
	public void setRegID(String regID) {
		_regID = regID;
	}
	
	public void setPackageName(String package_name) {
		_package_name = package_name;
	}
	
	public void setSecret(String secret) {
		_secret = secret;
	}
	
	public void setVersion(String version) {
		_version = version;
	}
		
	/**
	 * Sends the same request as sendWithSandbox, but over plain HTTP to a local-network host
	 * (LOCAL_URL_PROPERTY), and declares the charset in Content-Type.
	 */
	public void sendWithSandboxLocal(boolean sandbox, boolean darAlta) throws IOException, IllegalArgumentException {
		
		//check values
		if(this._secret==null || this._secret.length() == 0) {
			throw new IllegalArgumentException("Secret invalid.");
		}
		// The secret, reg ID and package name are always required. The sender ID is checked only
		// when a listener is set.
		if(this._regID==null || this._regID.length() == 0) {
			throw new IllegalArgumentException("RegId invalid.");
		}
		if((this._senderID==null || this._senderID.length() == 0) && _listener != null) {
			throw new IllegalArgumentException("SenderId invalid.");
		}
		if(this._package_name==null || this._package_name.length() == 0) {
			throw new IllegalArgumentException("Package_name invalid.");
		}
		
		// device_type_id: Enum
		// android = 2
		final String postString = "packageName=" + URLEncoder.encode(_package_name, "UTF-8") + 
		"&regId=" + URLEncoder.encode(_regID, "UTF-8") +
		"&action=" + URLEncoder.encode(""+((darAlta) ? 1 : 0), "UTF-8") +
		"&secret=" + URLEncoder.encode(_secret, "UTF-8")+
		"&sandbox=" + URLEncoder.encode("" + ((sandbox) ? 1 : 0), "UTF-8") +
		"&device_type_id=" + URLEncoder.encode("2", "UTF-8")+		
		"&version=" + URLEncoder.encode(_version, "UTF-8");
		
		Log.d(PMPushClient.LOG_TAG, "Post Request for: " + _package_name);
		
		// The request runs on its own thread, so this method returns before any response arrives.
		// postString is final so that the anonymous thread can capture it.
		new Thread() {
			public void run() {		
								
				HttpURLConnection conn = null;
				String errorMsg = null;
				PMPushResponse handler = null;
				
				try 
				{					
					URL url = new URL(System.getProperty(LOCAL_URL_PROPERTY, "http://10.10.10.142:8080/notification/registerAndroid"));
					
					//PROTOCOL DEPENDANT
					//Create connection
					conn = (HttpURLConnection)url.openConnection();					
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					// Fixed-length mode needs the exact byte count. The URL-encoded body holds
					// only ASCII characters, so with an ASCII-compatible default charset the
					// length from getBytes() matches what the PrintWriter writes.
					conn.setFixedLengthStreamingMode(postString.getBytes().length);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				
					//Send request
					PrintWriter out = new PrintWriter(conn.getOutputStream());
					out.print(postString);
					// Closing the writer finishes sending the body. The response is read only
					// after this point.
					out.close();
				
					//Get Response
		            SAXParser parser = newParser();
		            handler = new PMPushResponse();
					// PMPushResponse collects the result code and description as the SAX parser
					// walks the reply. For HTTP error statuses, getInputStream throws IOException,
					// which leads to the -1 path below.
					parser.parse (new InputSource(conn.getInputStream()), handler);
	            }
				catch (MalformedURLException e) {
					e.printStackTrace();
					errorMsg = describe(e);
				} 
				catch (IOException e) {
					e.printStackTrace();
					errorMsg = describe(e);
				
				} 
				catch (ParserConfigurationException e) {
					e.printStackTrace();
					errorMsg = describe(e);
				} 
				catch (SAXException e) {
					e.printStackTrace();
					errorMsg = describe(e);
				} 
				
	            // Runs after success and after every caught failure. conn is still null if the URL
	            // or openConnection failed.
	            if (conn != null) 
	            { conn.disconnect(); }
				
				if(errorMsg != null) {
					// -1 marks a local failure, and the description is the exception message (or name).
					if(_listener!=null) {_listener.responseWithCodeAndDescription(-1, errorMsg);}
				} else {
					// errorMsg is null only when parsing finished, so handler is set here.
					if(_listener!=null) {_listener.responseWithCodeAndDescription(handler.getResult(), handler.getDescription());}
				}
			}
		}.start();				
	}
	
	/**
	 * Same checks, body and threading as sendWithSandboxLocal, but this posts over HTTPS to
	 * URL_PROPERTY's address, with no charset in Content-Type. For example, darAlta true with
	 * sandbox false sends action=1 and sandbox=0. PMPushClient passes true to register a token and
	 * false to unregister it.
	 */
	public void sendWithSandbox(boolean sandbox, boolean darAlta) throws IOException, IllegalArgumentException {
		
		//check values
		if(this._secret==null || this._secret.length() == 0) {
			throw new IllegalArgumentException("Secret invalid.");
		}
		if(this._regID==null || this._regID.length() == 0) {
			throw new IllegalArgumentException("RegId invalid.");
		}
		if((this._senderID==null || this._senderID.length() == 0) && _listener != null) {
			throw new IllegalArgumentException("SenderId invalid.");
		}
		if(this._package_name==null || this._package_name.length() == 0) {
			throw new IllegalArgumentException("Package_name invalid.");
		}
		
		// device_type_id: Enum
		// android = 2
		final String postString = "packageName=" + URLEncoder.encode(_package_name, "UTF-8") +
		"&regId=" + URLEncoder.encode(_regID, "UTF-8") +
		"&action=" + URLEncoder.encode(""+((darAlta) ? 1 : 0), "UTF-8") +
		"&secret=" + URLEncoder.encode(_secret, "UTF-8")+
		"&sandbox=" + URLEncoder.encode("" + ((sandbox) ? 1 : 0), "UTF-8") +
		"&device_type_id=" + URLEncoder.encode("2", "UTF-8")+		
		"&version=" + URLEncoder.encode(_version, "UTF-8");
		
		
		new Thread() {
			public void run() 
			{	
				HttpsURLConnection conn = null;
				String errorMsg = null;
				PMPushResponse handler = null;
				
				try 
				{		
					URL url = new URL(System.getProperty(URL_PROPERTY, "https://push-service.example/notification/registerAndroid"));
					
					//PROTOCOL DEPENDANT
					//Create connection
					conn = (HttpsURLConnection)url.openConnection();	
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setFixedLengthStreamingMode(postString.getBytes().length);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				
					//Send request
					PrintWriter out = new PrintWriter(conn.getOutputStream());
					out.print(postString);
					out.close();
				
					//Get Response
		            SAXParser parser = newParser();
		            handler = new PMPushResponse();
					parser.parse (new InputSource(conn.getInputStream()), handler);
	            }
				catch (MalformedURLException e) {
					e.printStackTrace();
					errorMsg = describe(e);
				} 
				catch (IOException e) {
					e.printStackTrace();
					errorMsg = describe(e);
				
				} 
				catch (ParserConfigurationException e) {
					e.printStackTrace();
					errorMsg = describe(e);
				} 
				catch (SAXException e) {
					e.printStackTrace();
					errorMsg = describe(e);
				} 
				
	            if (conn != null) 
	            { conn.disconnect(); }
				
				// PMPushClient treats only code 0 as success, so -1 always reaches its failure
				// callback.
				if(errorMsg != null) {
					if(_listener!=null) {_listener.responseWithCodeAndDescription(-1, errorMsg);}
				} else {
					if(_listener!=null) {_listener.responseWithCodeAndDescription(handler.getResult(), handler.getDescription());}
				}
			}
		}.start();				
	}
	
	/**
	 * The exception's message, or its name when it has none, so that a failure always has a
	 * description and never takes the success branch.
	 */
	private static String describe(Exception e) {
		return (e.getMessage() != null) ? e.getMessage() : e.toString();
	}
	
	/**
	 * Builds a new SAX parser for each request.
	 */
	private static SAXParser newParser() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Disable external entities where the parser supports it
		try {
			// setFeature throws for features the parser does not recognise. That exception is
			// swallowed, so parsing goes on with the factory defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser
		}
		return factory.newSAXParser();
	}
}
