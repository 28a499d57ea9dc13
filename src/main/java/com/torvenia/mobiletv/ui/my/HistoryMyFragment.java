package com.torvenia.mobiletv.ui.my;

import com.torvenia.mobiletv.ui.home.page.HistoryActivity$HistoryFragment;

/**
 * The history tab of the "my" page: the history screen's list, here without its edit mode.
 */
public class HistoryMyFragment extends HistoryActivity$HistoryFragment {

    public static HistoryMyFragment newInstance() {
        return new HistoryMyFragment();
    }
}
