/*
 * Appends one query parameter to a URL string, keeping any fragment at the end.
 */
package com.evrovan.singlegame.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringURL {

	/**
	 * Adds key=value (value URL-encoded) to the query of url, before any "#fragment". For example
	 * ("http://a/b?x=1", "gid", "5") gives "http://a/b?x=1&gid=5".
	 */
	public static String addUrlValue(String url, String key, String value) {
		String fragment = "";
		int hash = url.indexOf('#');
		if (hash >= 0) {
			fragment = url.substring(hash);
			url = url.substring(0, hash);
		}
		String encoded;
		try {
			// String.valueOf turns a null value into "null".
			encoded = URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			encoded = String.valueOf(value);
		}
		StringBuilder sb = new StringBuilder(url);
		if (url.indexOf('?') < 0) {
			sb.append('?');
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			sb.append('&');
		}
		return sb.append(key).append('=').append(encoded).append(fragment).toString();
	}
}
