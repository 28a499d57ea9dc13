package com.android.playlib;

public final class R$menu {
    /**
     * Menu resource ID that MainActivity inflates into its options menu.
     */
    public static final int mainMenu = 0x7f0d0000;
}
