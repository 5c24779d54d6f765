/*
 * Wraps HTTP calls and network-state queries. The GET and POST helpers send an optional Cookie
 * header through HttpManager and accept only status 200. They read the whole body as UTF-8, strip
 * every line break with eregiReplace, and return either a String or an in-memory stream. Any
 * failure in them, including a non-200 status, reaches the caller as an IOException with one fixed
 * message, and the cause is only logged. Image upload writes a multipart body by hand over
 * HttpURLConnection, and the network checks query ConnectivityManager through the context held by
 * SogouGamePlatform.
 */
package com.evrovan.singlegame.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

import com.evrovan.singlegame.sdk.SogouGamePlatform;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	private static final String HTTP_UTILS = "HttpUtils";
	/**
	 * Matches one line break in the CRLF, CR, LF or LFCR form; \r\n is tried first, so a CRLF pair
	 * is removed as one match.
	 */
	public static final String STR_RETURN_SPACE = "(\r\n|\r|\n|\n\r)";
	public static final String COOKIE = "Cookie";
	public static final byte GET_METHOD = (byte) 0x2;
	public static final byte POST_METHOD = (byte) 0x1;

	/**
	 * Returns strTarget unchanged unless a case-insensitive search for the regex strFrom finds
	 * something; only then does replaceAll run over the whole string with strFrom as given.
	 * Example with STR_RETURN_SPACE and "": "a\r\nb\nc" becomes "abc". strFrom is a regex, so its
	 * metacharacters are not taken literally.
	 */
	public static String eregiReplace(String strFrom, String strTo,
			String strTarget) {
		String strPattern = "(?i)" + strFrom;
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strTarget);
		if (m.find()) {
			return strTarget.replaceAll(strFrom, strTo);
		} else {
			return strTarget;
		}
	}

	/**
	 * MD5
	 * 
	 * @param source
	 * @return
	 */
	public static String getMD5(byte[] source) {
		// Stays null if the digest cannot be produced; the exception is only printed, so the
		// caller receives null rather than an error.
		String s = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' }; // 用来将字节转换成 16 进制表示的字符
		try {
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
			char str[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符， 所以表示成 16
											// 进制需要 32
			// 个字符
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				// Each byte gives two lowercase hex characters, high nibble first. The & 0xf is
				// needed because a negative byte is sign-extended to int: 0xA3 (-93) becomes
				// 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, and & 0xf leaves 0xA, so the pair is "a3".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 上传文件
	 * 
	 * @param uploadUrl
	 * @return
	 * @throws IOException
	 */
	public static InputStream uploadImageFile(String uploadUrl,
			List<NameValuePair> paramList, InputStream uploadStream,
			String formName, String imageName, String cookieString)
			throws IOException {
		// Default boundary for the overload below; a multipart boundary must not occur inside any
		// part's bytes, so a caller whose data may contain it should pass its own.
		String BOUNDARY = "*****";
		return uploadImageFile(uploadUrl, paramList, uploadStream, formName,
				imageName, cookieString, BOUNDARY);
	}

	/**
	 * Streams the body straight into the connection in this order: an opening delimiter, one text
	 * part per paramList entry each closed by a delimiter, a single file part named formName with
	 * filename imageName, then the closing delimiter. paramList must not be null, and an empty
	 * list sends only the file part.
	 */
	public static InputStream uploadImageFile(String uploadUrl,
			List<NameValuePair> paramList, InputStream uploadStream,
			String formName, String imageName, String cookieString,
			String BOUNDARY) throws IOException {
		String LINEND = "\r\n";
		String TWO_HYPHENS = "--";
		URL url = new URL(uploadUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		con.setRequestProperty("charset", "UTF-8");
		con.setRequestProperty("cookie", cookieString);
		con.setRequestProperty("Content-Type", "multipart/form-data;boundary="
				+ BOUNDARY);
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		try {
			ds.writeBytes(TWO_HYPHENS + BOUNDARY + LINEND);
			for(NameValuePair nvp:paramList) {
				ds.writeBytes("Content-Disposition: form-data; name=\""
						+nvp.getName()+"\""+ LINEND + LINEND);
				// Values go out as UTF-8 bytes, while writeBytes keeps only the low byte of each
				// char, so names, formName and imageName must be ASCII to arrive intact.
				ds.write(nvp.getValue().getBytes("UTF-8") );
				ds.writeBytes(LINEND + TWO_HYPHENS + BOUNDARY + LINEND);
			}
			ds.writeBytes("Content-Disposition: form-data; name=\"" + formName
					+ "\";filename=\"" + imageName + "\"" + LINEND);
			// The part type is fixed to image/pjpeg, whatever bytes uploadStream holds.
			ds.writeBytes("Content-Type: image/pjpeg" + LINEND + LINEND);

			byte[] buf = new byte[1024];
			int len = -1;
			// Copies in 1 KB chunks until read returns -1; an empty stream yields an empty file
			// part.
			while ((len = uploadStream.read(buf)) != -1) {
				ds.write(buf, 0, len);
			}

			ds.writeBytes(LINEND);
			// The two trailing hyphens mark this as the final delimiter; without them the
			// multipart body is incomplete.
			ds.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINEND);
			ds.flush();
		} catch (IOException e) {
			// Drops the connection before rethrowing so a half-written request is not kept open;
			// the finally block still closes both streams.
			con.disconnect();
			throw e;
		} finally {
			// The caller's upload stream is closed here, also on failure. The returned response
			// stream belongs to the caller.
			uploadStream.close();
			ds.close();
		}

		// The response is requested only after the whole body has been written and flushed; an
		// HTTP error status can surface here as an IOException.
		return con.getInputStream();
	}

	/**
	 * 以POST的方式请求服务器
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static InputStream post(String url, List<NameValuePair> params,
			String cookieString) throws IOException {

		// The whole exchange sits in one try, so any exception, including the IOException thrown
		// below for a non-200 status, is logged and replaced by a new IOException with the generic
		// message.
		try {
			HttpPost httpRequest = new HttpPost(url);
			if (cookieString != null) {
				httpRequest.setHeader(COOKIE, cookieString);
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Logger.i("url", url);
			Logger.i("XmlUtils.getPageInputStream", "statusCode:" + statusCode);
			// Any status other than 200 is a failure; the error body is read only so it can be
			// logged.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity(),
						HTTP.UTF_8);
				Logger.i("result", result);
				throw new IOException("连接出错");
			}
			String result = EntityUtils.toString(httpResponse.getEntity(),
					HTTP.UTF_8);
			Logger.i("url", url);
			result = eregiReplace(STR_RETURN_SPACE, "", result);
			// The stripped body is re-encoded as UTF-8 in memory, so the response entity is fully
			// consumed before returning and the stream needs no further network access.
			return new ByteArrayInputStream(result.getBytes(HTTP.UTF_8));

		} catch (Exception e) {
			Logger.w(HTTP_UTILS, e.getMessage());
			throw new IOException("连接出错");
		}
	}
	/**
	 * 以POST的方式请求服务器
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static String httpPost(String url, List<NameValuePair> params,
			String cookieString) throws IOException {

		try {
			HttpPost httpRequest = new HttpPost(url);
			if (cookieString != null) {
				httpRequest.setHeader(COOKIE, cookieString);
			}
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Logger.i("url", url);
			Logger.i("XmlUtils.getPageInputStream", "statusCode:" + statusCode);
			if (statusCode != HttpURLConnection.HTTP_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity(),
						HTTP.UTF_8);
				Logger.i("result", result);
				throw new IOException("连接出错");
			}
			String result = EntityUtils.toString(httpResponse.getEntity(),
					HTTP.UTF_8);
			Logger.i("url", url);
			// Same exchange as post, but returns the stripped String instead of wrapping it in a
			// stream.
			return eregiReplace(STR_RETURN_SPACE, "", result);

		} catch (Exception e) {
			Logger.w(HTTP_UTILS, e.getMessage());
			throw new IOException("连接出错");
		}
	}

	/**
	 * 以GET的方式请求服务器
	 * 
	 * @param urlStr
	 * @return
	 * @throws IOException
	 */
	public static String httpGet(String urlStr, String cookieString)
			throws IOException {
		try {
			HttpGet httpRequest = new HttpGet(urlStr);
			if (cookieString != null) {
				httpRequest.setHeader(COOKIE, cookieString);
			}

			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Logger.d(HTTP_UTILS, "url:" + urlStr);
			Logger.d(HTTP_UTILS, "statusCode:" + statusCode);
			// A 200 response is read, stripped of line breaks and returned after every response
			// header is logged; any other status logs the body and fails.
			if (statusCode == HttpURLConnection.HTTP_OK) {

				String result = EntityUtils.toString(httpResponse.getEntity(),
						HTTP.UTF_8);
				result = eregiReplace(STR_RETURN_SPACE, "", result);
				Header[] headers = httpResponse.getAllHeaders();

				for (Header h : headers) {
					Logger.i(HTTP_UTILS, "header:" + h.toString());
				}
				return result;
			} else {
				Logger.i(HTTP_UTILS, EntityUtils.toString(
						httpResponse.getEntity(), HTTP.UTF_8));
				throw new IOException("连接出错");
			}
		} catch (Exception e) {
			Logger.w(HTTP_UTILS, e.getMessage());
			throw new IOException("连接出错");
		}

	}

	public static InputStream get(String urlStr, String cookieString)
			throws IOException {
		try {
			HttpGet httpRequest = new HttpGet(urlStr);
			if (cookieString != null) {
				httpRequest.setHeader(COOKIE, cookieString);
			}

			HttpResponse httpResponse = HttpManager.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Logger.d(HTTP_UTILS, "url:" + urlStr);
			Logger.d(HTTP_UTILS, "statusCode:" + statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity(),
						HTTP.UTF_8);
				result = eregiReplace(STR_RETURN_SPACE, "", result);
				return new ByteArrayInputStream(result.getBytes(HTTP.UTF_8));
			} else {
				// Unlike httpGet, the error body is neither read nor logged here.
				throw new IOException("连接出错");
			}
		} catch (Exception e) {
			Logger.w(HTTP_UTILS, e.getMessage());
			throw new IOException("连接出错");
		}

	}

	public static InputStream get(String urlStr) throws IOException {
		// A null cookie means no Cookie header is set.
		return get(urlStr, null);
	}

	/**
	 * Looks only at the active network: true when one exists and reports connected, false when
	 * there is none.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) SogouGamePlatform
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Check the network type 0:none 1:mobile 2:wifi
	 * 
	 * @return
	 */
	public static int checkNetworkType() {
		int netStatus = 0;
		ConnectivityManager manager = (ConnectivityManager) SogouGamePlatform
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// The mobile entry is used only if the device reports one, so without it netStatus stays 0
		// at this point; CONNECTING counts the same as CONNECTED.
		if (null != manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) {
			State mobile = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

			if (mobile != null) {
				if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
					netStatus = 1;
				}
			}
		}

		State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// Checked after mobile so it overwrites it: with both connected or connecting, the result
		// is 2, not 1.
		if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
			netStatus = 2;
		}
		return netStatus;
	}

	public static boolean isWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) SogouGamePlatform
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Checks only the type of the active network, not whether it is connected.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns "wifi", a lowercase mobile subtype name, "unknow" for an unlisted subtype, or
	 * "no_available_network"; an active network that is neither wifi nor mobile leaves result
	 * null.
	 */
	public static String getNetType() {
		String result = null;
		ConnectivityManager connectMgr = (ConnectivityManager) SogouGamePlatform
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null) {
			int netType = info.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				result = "wifi";
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				int netSubType = info.getSubtype();
				switch (netSubType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					result = "gprs";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					result = "1xrtt";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					result = "cdma";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					result = "edge";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					result = "ehrpd";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					result = "evdo_0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					result = "evdo_a";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					result = "evdo_b";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					result = "hsdpa";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					result = "hspa";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					result = "hspap";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					result = "hsupa";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					result = "iden";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					result = "lte";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					result = "umts";
					break;
				default:
					result = "unknow";
					break;
				}
			}
		} else {
			result = "no_available_network";
		}

		return result;
	}
}
