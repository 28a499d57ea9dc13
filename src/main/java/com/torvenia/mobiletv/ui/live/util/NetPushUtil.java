/*
 * Eager singleton that does a blocking HTTP POST and returns the whole response body as one
 * string.
 */
package com.torvenia.mobiletv.ui.live.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetPushUtil {
    private NetPushUtil() {

    }

    private static NetPushUtil instance = new NetPushUtil();

    public static NetPushUtil getInstance() {
        return instance;
    }

    /**
     * Blocks until the full body is read, so it must run off the UI thread; I/O errors propagate
     * to the caller.
     */
    public String postData(String url, String sendMsg) throws IOException {
        URL connection = new URL(url);
        String result = "";
        HttpURLConnection urlConnection = (HttpURLConnection) connection
                .openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setAllowUserInteraction(false);

        PrintStream ps = new PrintStream(urlConnection.getOutputStream());

        // The body is written with PrintStream's default charset, and no content type is set.
        ps.print(sendMsg);

        // Getting the input stream sends the request and waits for the response.
        InputStream in = urlConnection.getInputStream();

        ps.close();

        BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
        // Lines are read in the platform charset and joined without their line breaks, so a reply
        // of "{" and "}" on two lines becomes "{}".
        do {
            String line = bReader.readLine();
            if (line == null) {
                break;
            }
            result += line;
        } while (true);
        bReader.close();

        return result;
    }
}
