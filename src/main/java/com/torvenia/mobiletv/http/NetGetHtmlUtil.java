/*
 * Downloads the body at a URL with a plain HTTP GET and returns it as text: getHtmlSourceCode
 * opens the connection and passes its stream to readInputStream, which copies it into a byte
 * array.
 */
package com.torvenia.mobiletv.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <li>类描述： HTML源码获取
 */
public class NetGetHtmlUtil {
	public static String getHtmlSourceCode(String urlLink) {
		String result = "";
		URL url = null;
		try {
			url = new URL(urlLink);
			HttpURLConnection uRLConnection = (HttpURLConnection) url.openConnection();
			uRLConnection.setRequestMethod("GET");
			uRLConnection.setConnectTimeout(5 * 1000);
			InputStream in = uRLConnection.getInputStream();
			byte[] data = readInputStream(in);
			// Bytes are decoded with the platform default charset, not with a charset taken from
			// the response.
			result = new String(data);
		} catch (Exception e) {
			// Any failure, such as a malformed URL, a refused connection or an error status,
			// leaves result empty, so callers get "" instead of an exception.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从输入流中获取数据
	 * @param inStream 输入流
	 * @throws IOException
	 */
	public static byte[] readInputStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// The stream is closed here, so callers must not read from it after this returns.
		inStream.close();
		return outStream.toByteArray();
	}
}
