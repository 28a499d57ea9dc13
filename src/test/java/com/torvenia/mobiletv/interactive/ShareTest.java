package com.torvenia.mobiletv.interactive;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.customshare.activity.ShareEditActivity;
import cn.sharesdk.customshare.view.ShareUtils;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.torvenia.mobiletv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J10: the share page as ShareUtils opens it, against the offline share-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void theEditedTextIsWhatIsShared() throws Exception {
		clearStarted();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new ShareUtils(from).shareValid(Wechat.NAME, "一起来看山海长歌", null);
		Intent edit = nextStarted();
		assertEquals(ShareEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("http://share.example", edit.getStringExtra("weixinUrl"));

		ShareEditActivity page = Robolectric.buildActivity(ShareEditActivity.class, edit).setup().get();
		assertEquals("分享到微信好友", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		EditText text = (EditText) page.findViewById(R.id.sharecontent_edittext);
		assertEquals("一起来看山海长歌", text.getText().toString());
		text.setText("今晚八点一起看");
		assertEquals("133", ((TextView) page.findViewById(R.id.mostnum_textview)).getText().toString());

		page.findViewById(R.id.layout_share).performClick();
		// The stand-in service is offline, so the share ends in the failure message; what went out is the edited text.
		String fail = app().getString(R.string.share_fail);
		assertTrue(waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("今晚八点一起看", ReflectionHelpers.getField(page, "shareContent"));
	}

	@Test
	public void weiboAsksForAuthorisationBeforeTheSharePage() throws Exception {
		clearStarted();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new ShareUtils(from).shareValid(SinaWeibo.NAME, "一起来看", null);
		// Not yet authorised: the sign-in is asked for first, and the edit page opens once it is granted.
		assertNull(shadowOf(app()).peekNextStartedActivity());
		Intent edit = nextStarted();
		assertEquals(ShareEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(SinaWeibo.NAME, edit.getStringExtra("platformName"));
	}
}
