/*
 * Sends JSON bodies by HTTP POST through the loopj AsyncHttpClient. The post method first turns a
 * parameter map into JSON with HttpUrls.getJson. UtilResponseHandler passes the outcome to the
 * caller's OnAsyncHttpResponse.
 */
package com.torvenia.mobiletv.util;

import android.content.Context;

import com.torvenia.mobiletv.http.HttpUrls;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class AsyncHttpClientUtil {

    Context context;

    public AsyncHttpClientUtil(Context context) {
        this.context = context;
    }

    public void post(String url, Map<String, String> params, OnAsyncHttpResponse response) {
        String json = HttpUrls.getJson(params);
        postJson(url, json, response);
    }

    public void postJson(String url, String json, OnAsyncHttpResponse response) {
        StringEntity entity = null;
        try {
            // If the UTF-8 entity can't be built, entity stays null, no request is sent and the
            // callback is never called.
            entity = new StringEntity(json, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        if (entity != null) {

            AsyncHttpClient client = new AsyncHttpClient();
            // A new client is made for every call, and the stored context is passed along with the
            // request.
            client.post(context, url, entity, "application/json", new UtilResponseHandler(this, response));
        }
    }

    /**
     * onSuccess receives the body already decoded to text. onFailure receives the raw status,
     * headers, body bytes and error.
     */
    public interface OnAsyncHttpResponse {

        void onSuccess(String response);

        void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
    }

}
