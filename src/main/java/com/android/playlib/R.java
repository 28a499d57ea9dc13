package com.android.playlib;

public final class R {

    public static final class layout {
        /**
         * Layout resource ID that MainActivity passes to setContentView.
         */
        public static final int mainLayout = 0x7f03000c;
    }

    public static final class menu {
        /**
         * Menu resource ID that MainActivity inflates into its options menu.
         */
        public static final int mainMenu = 0x7f0d0000;
    }
}
