package com.belrarix.newsApp.library.XMLParser;

import android.content.Context;

import com.belrarix.newsApp.library.R;
import com.belrarix.newsApp.library.classes.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Fetches one channel's feed and parses it with the handler that matches the channel's feed type.
 */
public class XMLParser {
	
	// Atributos
	private Channel mChannel;
	private Context mContext;
	private URL feedUrl;
	private InputStream mFeedStream;
	private long mTimeThreshold;
	
	// Constructor
	public XMLParser(Channel channel, long timeThreshold, Context context) {
		
		mChannel = channel;
		mContext = context;
		mTimeThreshold = timeThreshold;
	}
	
	// Metodos publicos
	public int parse () {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// The handlers match localName, which only a namespace-aware parser fills in.
		parserFactory.setNamespaceAware(true);

		// Desactiva las entidades externas del XML recibido
		try {
			// If the parser rejects either feature, the error is only printed and parsing still
			// goes ahead.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			SAXParser parser = parserFactory.newSAXParser();
			
			// 0: feed de noticias, 1: feed multimedia
			switch (mChannel._feedType) {
			case 0:				
				parser.parse(getInputSource(), new XMLHandler_News(mContext, mTimeThreshold, mChannel._id));
				break;
			case 1:
				parser.parse(getInputSource(), new XMLHandler_Media(mContext, mTimeThreshold, mChannel._id));
			default:
				break;
			}						
			
		} catch (Exception e) {
			e.printStackTrace();						
			return -1;
		} finally {
			// Closing the feed's stream also frees its connection, whether or not parsing failed.
			if (mFeedStream != null)
				try { mFeedStream.close(); } catch (IOException e) {}
		}			

		return mChannel._id;
	}
	// Metodos privados
	// Devuelve un objeto InputSource para un objeto SAXParser
	private InputSource getInputSource() throws IOException {

		// A new connection is opened on every call, so each parse fetches the feed again.
		feedUrl = new URL(mChannel._URL);
		InputStream inputStream = feedUrl.openConnection().getInputStream();
		mFeedStream = inputStream;
		InputSource inputSource = new InputSource(inputStream);
	
		String codificacion;
		switch (mContext.getResources().getInteger(R.integer.codification)) {
		case 0:
			codificacion = "UTF-8";
			break;
		case 1:
			codificacion = "UTF8";
			break;
		case 2:
			codificacion = "ISO-8859-1";
			break;
		case 3:
			codificacion = "US-ASCII";  
			break;
		default:
			codificacion = "UTF8";
			break;
		}
		
		// This encoding takes precedence over the one declared in the feed's XML header. Unknown
		// codification values fall back to "UTF8".
		inputSource.setEncoding(codificacion);
		
		return inputSource;
	}
}
