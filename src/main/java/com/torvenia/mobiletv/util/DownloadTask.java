/*
 * Downloads a URL into a file in the background for DownloadUtil, where params[0] is the URL and
 * params[1] the file name. The read loop updates the shared byte counters, posts message 0 to the
 * progress handler after each chunk, and checks the cancelled flag that CancelClickListener sets.
 * It returns the file path on success, "1" on FileNotFoundException and "2" on any other
 * exception. onPostExecute deletes the file after a cancel; otherwise it passes the result to
 * DownloadUtil.handleResult.
 */
package com.torvenia.mobiletv.util;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTask extends AsyncTask<String, Void, String> {

    final DownloadUtil util;

    private final Dialog dialog;

    File file = null;

    DownloadTask(DownloadUtil util, Dialog dialog) {
        this.util = util;
        this.dialog = dialog;
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadFile(params);
    }

    protected String downloadFile(String... params) {

        String retFileName = "1";

        // The file is created before connecting, so it exists on disk even when the request fails.
        // If createDownloadFile returns null, the FileOutputStream constructor throws and the
        // result is "2".
        file = util.createDownloadFile(params[1]);

        try {
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            InputStream is = null;
            BufferedInputStream bis = null;
            FileOutputStream fos = null;

            util.downloadedSize = 0;

            // getContentLength returns -1 when the server sends no length.
            util.totalSize = conn.getContentLength();
            is = conn.getInputStream();    // 得到输入流
            bis = new BufferedInputStream(is);

            fos = new FileOutputStream(file);

            int read;
            byte[] buffer = new byte[4096];//设置缓冲区

            conn.connect();
            // Only responses with a status below 400 are copied into the file.
            if (conn.getResponseCode() < 400) {
                // The loop ends on cancellation or when read returns -1 at the end of the stream.
                while (!util.cancelled && is != null && (read = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, read);
                    util.downloadedSize += read;

                    util.progressHandler.sendEmptyMessage(0);
                }
                dialog.dismiss();
            } else {
                Toast.makeText(util.context, "连接超时", Toast.LENGTH_SHORT).show();
            }
            conn.disconnect();

            fos.close();    // 释放资源
            is.close();

        } catch (FileNotFoundException e) {
            return retFileName;
        } catch (Exception e) {
            return "2";
        }

        retFileName = file.toString();
        return retFileName;
    }

    @Override
    protected void onPostExecute(String result) {
        onDownloadFinished(result);
    }

    protected void onDownloadFinished(String result) {
        // After a cancel, the partial file is deleted and no result toast is shown.
        if (util.cancelled) {
            if (file != null) {
                file.delete();
            }
        } else {
            util.handleResult(result);
            super.onPostExecute(result);
        }
    }

}
