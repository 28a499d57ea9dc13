package com.torvenia.mobiletv.ui.my;

/**
 * The "my" tab of the main screen: MyFragment under the name the main screen uses.
 */
public class MyFragmentNew extends MyFragment {

    public static MyFragmentNew newInstance() {
        return new MyFragmentNew();
    }
}
