package com.android.playlib;

public final class R$layout {
    /**
     * Layout resource ID that MainActivity passes to setContentView.
     */
    public static final int mainLayout = 0x7f03000c;
}
