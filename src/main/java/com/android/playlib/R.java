package com.android.playlib;

public final class R {
}
