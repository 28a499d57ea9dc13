/*
 * Shows a modal download dialog with a progress bar and a cancel button, and starts a DownloadTask
 * that fills it. The single instance holds the state that DownloadTask, DownloadHandler and
 * CancelClickListener share: the views, byte counters, cancelled flag and context. Each
 * showDownloadDialog call replaces the views and context and resets the flag. When the task ends,
 * handleResult maps error codes to toasts, or for an .apk path starts MyService with that path and
 * sends message 1 to the optional handler.
 */
package com.torvenia.mobiletv.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenia.mobiletv.R;

import java.io.File;

public final class DownloadUtil {

    public static DownloadUtil getInstance() {
        return DownloadUtilInstance.INSTANCE;
    }

    ProgressBar progressBar;
    TextView progressText;

    boolean cancelled;
    /**
     * Optional handler that receives 0 on cancel and 1 when an install is started. Both senders
     * skip it when it is null.
     */
    Handler handler;
    Context context;

    int totalSize;
    int downloadedSize;

    /**
     * Created together with the singleton, so it is bound to the looper of the thread that first
     * calls getInstance.
     */
    Handler progressHandler = new DownloadHandler(this);

    public void showDownloadDialog(Context context, String downUrl, String fileName, boolean cancelFinish) {
        this.context = context;
        // Reset for each download so that an earlier cancel does not stop this one.
        cancelled = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog can't be dismissed with back or an outside touch, so it closes only through
        // the cancel button or when DownloadTask finishes.
        builder.setCancelable(false);
        builder.setTitle(R.string.download_title).setIcon(android.R.drawable.ic_dialog_info);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_download, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setMax(100);
        progressText = (TextView) view.findViewById(R.id.text);
        builder.setView(view);
        builder.setNegativeButton(R.string.download_cancel, new CancelClickListener(this, cancelFinish, context));

        Dialog dialog = builder.create();
        dialog.show();

        new DownloadTask(this, dialog).execute(downUrl, fileName);
    }

    public int calcPercent(float downloadedSize, float totalSize) {
        // Returns 0 when totalSize is zero to avoid dividing by zero. Example: 512 of 2048 bytes
        // gives 25.
        return 0.0f != totalSize ? (int) ((downloadedSize / totalSize) * 100) : 0;
    }

    final File createDownloadFile(String fileName) {

        File file = null;

        try {
            // 获取SD卡路径
            String sdCard = Environment.getExternalStorageDirectory().getPath();

            String path = sdCard + "/" + "jstv" + "/";

            // 若SD卡上不存在如下目录，则创建目录
            File folder = new File(path);
            if (!folder.exists()) {
                // If the folder can't be created, createNewFile throws, the error is only logged,
                // and the File object is still returned.
                folder.mkdir();
            }

            // 设置文件路径
            String filePath = path + "/" + fileName; // 文件位置

            file = new File(filePath);

            // An existing file is left in place, because createNewFile just returns false. The
            // download then overwrites its contents.
            file.createNewFile();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return file;
    }

    final void handleResult(String result) {
        // "1" and "2" are DownloadTask's error codes; any other value is the path of the saved
        // file.
        if ("1".equals(result)) {
            Toast.makeText(context, "该文件不存在", Toast.LENGTH_SHORT).show();
        } else if ("2".equals(result)) {
            Toast.makeText(context, "下载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // The .apk check is case-sensitive; only matching paths are sent to the install
            // service.
            if (result.endsWith(".apk")) {
                startInstallService(context, result);
            } else {
                Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void startInstallService(Context context, String filePath) {
        Intent intent = new Intent(context, MyService.class);
        intent.putExtra("filePath", filePath);
        context.startService(intent);
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Holder class: INSTANCE is created on the first call to getInstance.
     */
    static class DownloadUtilInstance {
        static final DownloadUtil INSTANCE = new DownloadUtil();
    }

}
