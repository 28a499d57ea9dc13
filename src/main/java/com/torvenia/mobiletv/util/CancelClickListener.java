/*
 * Handles the download dialog's cancel button. It sets the shared cancelled flag, which ends
 * DownloadTask's read loop and makes it delete the partial file. It then closes the dialog and
 * sends message 0 to the optional handler. When cancelFinish is set, it also finishes the activity
 * and exits the process.
 */
package com.torvenia.mobiletv.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    private final boolean cancelFinish;
    private final Context context;
    final DownloadUtil util;

    CancelClickListener(DownloadUtil util, boolean cancelFinish, Context context) {
        this.util = util;
        this.cancelFinish = cancelFinish;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        util.cancelled = true;
        dialog.cancel();
        if (util.handler != null) {
            util.handler.sendEmptyMessage(0);
        }
        if (cancelFinish) {
            ((Activity) context).finish();
            System.exit(0);
        }
    }
}
