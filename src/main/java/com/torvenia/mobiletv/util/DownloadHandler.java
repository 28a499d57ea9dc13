/*
 * Redraws the download progress when it receives message 0. It turns DownloadUtil's byte counters
 * into a whole percent and shows that value on the bar and as text. Other message codes are passed
 * to the base Handler.
 */
package com.torvenia.mobiletv.util;

import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;

class DownloadHandler extends Handler {

    final DownloadUtil util;

    DownloadHandler(DownloadUtil util) {
        this.util = util;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                int percent = util.calcPercent(util.downloadedSize, util.totalSize);
                util.progressBar.setProgress(percent);
                // percent is already a whole number, so the text always ends in .0; for example,
                // 42 is shown as 42.0%.
                BigDecimal decimal = new BigDecimal(percent).setScale(1, BigDecimal.ROUND_CEILING);
                util.progressText.setText(decimal + "%");
                break;
        }
        super.handleMessage(msg);
    }
}
