/*
 * Adapts loopj's byte-based callbacks to AsyncHttpClientUtil.OnAsyncHttpResponse. Success bodies
 * are decoded to text, and failures are passed on unchanged. When no callback was given, both
 * results are ignored.
 */
package com.torvenia.mobiletv.util;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class UtilResponseHandler extends AsyncHttpResponseHandler {

    final AsyncHttpClientUtil util;

    private final AsyncHttpClientUtil.OnAsyncHttpResponse response;

    UtilResponseHandler(AsyncHttpClientUtil util, AsyncHttpClientUtil.OnAsyncHttpResponse response) {
        this.util = util;
        this.response = response;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (response != null) {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String body = new String(responseBody);
            response.onSuccess(body);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (response != null) {
            response.onFailure(statusCode, headers, responseBody, error);
        }
    }
}
