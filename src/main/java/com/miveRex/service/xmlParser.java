package com.miveRex.service;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fetches XML over HTTP and reads it. A failed request gives null, and parsing null throws the
 * NullPointerException that DownloadPointsService takes as "no connection".
 */
public class xmlParser {
	private final static String log_cat_tag_name = "com.MiveRex.xmlParser";

	/**
	 * Returns the body of an HTTP GET of url, or null when the request fails.
	 */
	public String getXmlFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				return DownloadPointsService.readTextFile(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.e(log_cat_tag_name, "Request failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Parses xml into a Document; null when it isn't well-formed XML.
	 */
	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			Log.e(log_cat_tag_name, "Parsing failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the text of the first element named tag under element.
	 */
	public String getValue(Element element, String tag) {
		return element.getElementsByTagName(tag).item(0).getTextContent();
	}
}
