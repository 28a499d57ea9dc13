/*
 * Caches one row's two TextViews, so reused rows skip findViewById.
 */
package com.torvenia.mobiletv.ui.live.auth;

import android.widget.TextView;

class ViewHandle {

	final PlayerAuthAdapter adapter;
	TextView indexText;
	TextView contentText;

	ViewHandle(PlayerAuthAdapter adapter) {
		this.adapter = adapter;
	}

}
