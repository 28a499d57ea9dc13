/*
 * Sends an HTTP request to a URL and returns the response body as text, using Apache HttpClient.
 * It offers one GET method and two POST methods that send a UTF-8 form-encoded parameter list; the
 * second POST also sets an explicit Content-Type header. Each call creates its own
 * DefaultHttpClient, reads the body through convertStreamToString, and shuts the connection
 * manager down in finally. A ClientProtocolException is printed and "" is returned, while any
 * other IOException propagates unchecked through sneakyThrow even though no method declares it.
 */
package com.torvenia.mobiletv.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 这是一个提供JSON数据的类，工作流程是访问指定URL接口，收到一个参数后，公用接口函数返回一个JSON字符串
 */

public class JSONProvider { 
	
	public static String getJSONData(String requestURL) {
		// Remains the result when the response has no entity or a protocol error is caught, so
		// callers see "" rather than null.
		String data = "";
		HttpGet httpGet = new HttpGet(requestURL);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
            	data = convertStreamToString(entity.getContent());
            }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw sneakyThrow(e);
		} finally {
            // Runs on success and on every exception path. Because each call owns its client, no
            // connection is reused between calls.
            httpClient.getConnectionManager().shutdown();
        }

		return data;
	}
	
	public static String getJSONDataHttp(String requestURL,List<NameValuePair> list) {
		String data = "";
		HttpPost httpPost = new HttpPost(requestURL);
		try {
			// Encodes the list as name=value pairs in UTF-8. The encoding exception is rethrown
			// unchecked rather than returning "".
			HttpEntity paramEntity=new UrlEncodedFormEntity(list, "UTF-8");
			httpPost.setEntity(paramEntity);
		} catch (UnsupportedEncodingException e1) {
			throw sneakyThrow(e1);
		}
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				data = convertStreamToString(entity.getContent());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw sneakyThrow(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return data;
	}
	
	
	public static String submitCommon(String requestURL,List<NameValuePair> list) {
		String data = "";
		HttpPost httpPost = new HttpPost(requestURL);
		// This header is the only difference from getJSONDataHttp; the entity, error handling and
		// return value are the same.
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			HttpEntity paramEntity=new UrlEncodedFormEntity(list, "UTF-8");
			httpPost.setEntity(paramEntity);
		} catch (UnsupportedEncodingException e1) {
			throw sneakyThrow(e1);
		}
		
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				data = convertStreamToString(entity.getContent());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw sneakyThrow(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return data;
	}
	

	/**
	 * Decodes the stream as UTF-8 through a 1024-character buffer and appends "\n" after each
	 * line. For example, a body of "a\r\nb" becomes "a\nb\n". On a read error it logs the error
	 * and returns what was read so far. The stream is closed in every case.
	 */
	public static String convertStreamToString(InputStream is) {
		// 一行一行读取输入流
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			Log.e("DataProvier convertStreamToString",
					e.getLocalizedMessage(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/** 不声明受检异常，将原异常直接抛给调用方 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The cast to T is erased at run time, so the original checked exception is thrown
		// unchanged. The RuntimeException return type only lets callers write "throw
		// sneakyThrow(e)"; the method never returns normally.
		throw (T) throwable;
	}

}
