/*
 * Opens the in-app web page screen with a URL extra and checks that it loads that URL in its
 * WebView. After a successful page load the progress bar should be hidden. The refresh button
 * should reload the page, and the back button should go back while the WebView can, and finish the
 * activity when it cannot.
 */
package com.torvenia.mobiletv.live;

import static com.torvenia.mobiletv.TestUtil.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.live.auth.OnlineBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineBookTest {

	@Test
	public void webPageLoadsTheUrlAndItsButtonsDriveTheWebView() {
		OnlineBookActivity book = Robolectric.buildActivity(OnlineBookActivity.class,
				new Intent(app(), OnlineBookActivity.class).putExtra("url", "http://prog.example/intro.html")).setup().get();
		WebView web = (WebView) book.findViewById(R.id.webView_book);
		assertEquals("http://prog.example/intro.html", shadowOf(web).getLastLoadedUrl());
		// The shadow plays the WebViewClient callbacks for a finished load, which is what hides
		// the progress bar.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		assertEquals(View.GONE, book.findViewById(R.id.progressBar).getVisibility());

		book.findViewById(R.id.imageButton_refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// The back button's result depends on canGoBack: with history it calls goBack and the
		// screen stays, without history the screen finishes.
		shadowOf(web).setCanGoBack(true);
		book.findViewById(R.id.imageButton_lastPage).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(book.isFinishing());
		shadowOf(web).setCanGoBack(false);
		book.findViewById(R.id.imageButton_lastPage).performClick();
		assertTrue(book.isFinishing());
	}
}
