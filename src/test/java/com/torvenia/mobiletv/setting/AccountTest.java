/*
 * Tests the login, registration and password-reset screens against the test backend, started once
 * for the class. Each action is checked through the toast it shows, using toastAfter. Results are
 * also checked through the user id and name stored in SharedPreferences, and through whether the
 * screen finishes and with which result code. sentCode reads the SMS code that a screen got from
 * the server out of a private field on its form fragment, so the tests can type the correct code
 * or a wrong one.
 */
package com.torvenia.mobiletv.setting;

import static com.torvenia.mobiletv.TestUtil.*;
import static com.torvenia.mobiletv.setting.SettingTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.setting.login.LoginActivity;
import com.torvenia.mobiletv.ui.setting.login.ModPwdActivity;
import com.torvenia.mobiletv.ui.setting.login.RegisterActivity;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import backend.Backend;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The SMS code the server sent, as the screen keeps it to check the user's input. */
	private static String sentCode(FragmentActivity screen, String field) throws Exception {
		// The form is the fragment hosted in base_panel; reflection opens the named private field
		// and reads it as a String.
		Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.base_panel);
		Field f = form.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (String) f.get(form);
	}

	@Test
	public void loginChecksThePasswordStoresTheUserAndReturnsToTheMyTab() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty account is rejected locally with a toast, before any request is sent.
		assertEquals("用户名不能为空", toastAfter(() -> login.findViewById(R.id.loginButton).performClick()));
		type(login, R.id.accountInput, "13800000001");
		type(login, R.id.passwordInput, "654321");
		assertEquals("登录失败", toastAfter(() -> login.findViewById(R.id.loginButton).performClick()));
		assertFalse(login.isFinishing());
		// A failed login leaves no uid stored and keeps the screen open.
		assertEquals("", SharedPreferencesUtil.get(app(), "uid", ""));

		type(login, R.id.passwordInput, "123456");
		assertEquals("登录成功", toastAfter(() -> login.findViewById(R.id.loginButton).performClick()));
		assertTrue(login.isFinishing());
		// A normal login finishes with RESULT_OK and stores the backend's uid and display name.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("10001", SharedPreferencesUtil.get(app(), "uid", ""));
		assertEquals("演示用户", SharedPreferencesUtil.get(app(), "uname", ""));
	}

	@Test
	public void loginByEmailFromAPleaseLoginPromptOnlyCloses() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app(), LoginActivity.class).putExtra("loginBundle", bundle)).setup().get();
		type(login, R.id.accountInput, "demo@mobiletv.example");
		type(login, R.id.passwordInput, "123456");
		assertEquals("登录成功", toastAfter(() -> login.findViewById(R.id.loginButton).performClick()));
		assertTrue(login.isFinishing());
		// With a loginBundle of type 1 the screen finishes with RESULT_CANCELED after a successful
		// login, even though the user is still stored.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		assertEquals("10001", SharedPreferencesUtil.get(app(), "uid", ""));
	}

	@Test
	public void loginAnsweredAfterTheScreenIsRecreatedStillStoresTheUser() throws Exception {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		type(screen.get(), R.id.accountInput, "13800000001");
		type(screen.get(), R.id.passwordInput, "123456");
		// Counting the backend log entries lets the test tell when the login request has arrived.
		final int before = Backend.log().size();
		screen.get().findViewById(R.id.loginButton).performClick();
		// The loop polls for at most 100 × 50 ms, about five seconds. The extra half second gives
		// the answer time to come back before the activity is recreated.
		for (int i = 0; i < 100 && Backend.log().size() == before; i++) Thread.sleep(50);
		Thread.sleep(500);
		screen.recreate();
		// The answer's posted work runs on the main looper only after recreate(), so this proves
		// that a reply landing on the old screen still stores the user.
		ShadowLooper.idleMainLooper();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("10001", SharedPreferencesUtil.get(app(), "uid", ""));
	}

	@Test
	public void registerSendsACodeCountsDownChecksItAndCreatesTheAccount() throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		final Button codeButton = (Button) register.findViewById(R.id.code_button);
		type(register, R.id.phone_input, "1370000");
		assertEquals("请输入正确的手机号码", toastAfter(codeButton::performClick));
		type(register, R.id.phone_input, "13700000001");
		assertEquals("请填写您刚收到的验证码", toastAfter(codeButton::performClick));
		// After a code is sent, the button shows a "(N)秒" countdown and cannot be clicked.
		assertTrue(codeButton.getText().toString().matches("\\(\\d+\\)秒"));
		assertFalse(codeButton.isClickable());
		// Advancing the main looper by 61 seconds runs the countdown out, which relabels the
		// button and makes it clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取验证", codeButton.getText().toString());
		assertTrue(codeButton.isClickable());

		String code = sentCode(register, "verifyCode");
		// The wrong code is picked so that it is sure to differ from the real one: 111111 if the
		// real code is 000000, else 000000.
		type(register, R.id.code_input, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.password_input, "secret1");
		type(register, R.id.nickname_input, "小明同学");
		final Runnable submit = () -> register.findViewById(R.id.register_now_button).performClick();
		assertEquals("验证码输入不正确", toastAfter(submit));
		type(register, R.id.code_input, code);
		assertEquals("注册成功", toastAfter(submit));
		assertTrue(register.isFinishing());

		// The new account must be able to log in, and login must store the nickname given at
		// registration.
		assertEquals("登录成功", login("13700000001", "secret1"));
		assertEquals("小明同学", SharedPreferencesUtil.get(app(), "uname", ""));

		// Registering the same phone number a second time, with a correct code, is refused and the
		// screen stays open.
		final RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.phone_input, "13700000001");
		assertEquals("请填写您刚收到的验证码", toastAfter(() -> again.findViewById(R.id.code_button).performClick()));
		type(again, R.id.code_input, sentCode(again, "verifyCode"));
		type(again, R.id.password_input, "other12");
		type(again, R.id.nickname_input, "另一个");
		assertEquals("用户已存在", toastAfter(() -> again.findViewById(R.id.register_now_button).performClick()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void passwordResetWithTheSmsCodeMakesTheNewPasswordWork() throws Exception {
		final ModPwdActivity reset = Robolectric.buildActivity(ModPwdActivity.class).setup().get();
		assertEquals("找回密码", reset.getTitleText().getText().toString());
		type(reset, R.id.phoneInput, "13900000002");
		assertEquals("请填写您刚收到的验证码", toastAfter(() -> reset.findViewById(R.id.getCodeButton).performClick()));
		type(reset, R.id.codeInput, sentCode(reset, "verificationCode"));
		type(reset, R.id.newPasswordInput, "newpass9");
		assertEquals("修改成功,请使用新密码重新登录", toastAfter(() -> reset.findViewById(R.id.submitButton).performClick()));
		assertTrue(reset.isFinishing());

		// After the reset, the new password works and the password "abc12345" does not.
		assertEquals("登录失败", login("13900000002", "abc12345"));
		assertEquals("登录成功", login("13900000002", "newpass9"));
	}
}
