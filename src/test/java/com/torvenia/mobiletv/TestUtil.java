package com.torvenia.mobiletv;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

public final class TestUtil {

	/** Lets the main looper run until the condition holds (or 5 s pass); returns the condition. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}
}
