/*
 * Drives the account screens end to end against the inherited test server: start-up auto-login,
 * login, registration with an SMS code, and password reset. Each test types into fields and
 * clicks. It then waits for a toast, a finishing activity or the next started intent. Saved state
 * is checked through the shared userSetting preferences. Texted codes are read back from the
 * server's log by lastCode, so registration and reset depend on the server logging each SMS it
 * sends.
 */
package com.quavavel.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.quavavel.android.Main;
import com.quavavel.android.ServerTestBase;
import com.quavavel.android.service.UserService;

import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class AccountJobsTest extends ServerTestBase {
	/**
	 * Tests seed and check the saved userName, password, userId and sid through this same private
	 * file.
	 */
	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userSetting", Context.MODE_PRIVATE);
	}

	private static String lastCode(String mobile) {
		String code = null;
		// The greedy .* makes group 1 the last six-digit run on the line; for example "SMS to
		// 13800138000: code 123456" gives 123456.
		Pattern sms = Pattern.compile("SMS to " + mobile + ": .*(\\d{6})");
		for (String line : server.log()) {
			Matcher m = sms.matcher(line);
			// Every log line is scanned, and a later match replaces an earlier one, so the result
			// is the newest code sent to that number; non-matching lines keep the previous value.
			code = m.find() ? m.group(1) : code;
		}
		// Fails the test instead of returning null when no SMS to this number was logged.
		assertNotNull(code);
		return code;
	}

	@Test
	public void startLogsInWithTheSavedPasswordElseOpensLogin() throws Exception {
		// commit writes synchronously, so the values are stored before StartActivity starts
		// reading them.
		settings().edit().putString("userName", "demo").putString("password", "demo123").commit();
		StartActivity start = start(StartActivity.class, null);
		waitUntil(start::isFinishing);
		assertEquals(Main.class.getName(), next(start).getComponent().getClassName());

		// Same user with a wrong password: the saved login fails and LoginActivity is opened
		// instead.
		settings().edit().putString("password", "wrong").commit();
		start = start(StartActivity.class, null);
		waitUntil(start::isFinishing);
		assertEquals(LoginActivity.class.getName(), next(start).getComponent().getClassName());

		// An account without satellite settings still logs in once, with no failure after it.
		UserService.isLogin = false;
		settings().edit().putString("userName", "full").putString("password", "full123").commit();
		StartActivity full = start(StartActivity.class, null);
		waitUntil(full::isFinishing);
		assertEquals(Main.class.getName(), next(full).getComponent().getClassName());
		// Waits for the getaispower call, sleeps, then drains the main looper so late callbacks
		// run; assertNull then shows nothing further was started.
		waitUntil(() -> server.log().contains("web service getaispower"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next(full));
	}

	@Test
	public void loginChecksFieldsLogsInAndAsksBeforeLeaving() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		// A single space counts as an empty name, and the toast appears at once with no server
		// round trip.
		type(login, R.id.userNameEditText, " ");
		login.findViewById(R.id.loginButtonLinearLayout).performClick();
		assertEquals("请输入用户名或手机号", toast());

		type(login, R.id.userNameEditText, "demo");
		type(login, R.id.passwordEditText, "nope12");
		login.findViewById(R.id.loginButtonLinearLayout).performClick();
		// A wrong password needs the server's answer, so the test waits for the toast.
		waitUntil(() -> toastIs("登录失败"));

		// A mobile number is accepted in the user-name field.
		type(login, R.id.userNameEditText, "13800138000");
		type(login, R.id.passwordEditText, "demo123");
		login.findViewById(R.id.loginButtonLinearLayout).performClick();
		waitUntil(login::isFinishing);
		assertEquals(Main.class.getName(), next(login).getComponent().getClassName());
		// With the save box left as it is, the password is stored, and login also saves a
		// non-empty sid.
		assertEquals("demo123", settings().getString("password", ""));
		assertFalse("".equals(settings().getString("sid", "")));

		LoginActivity unticked = start(LoginActivity.class, null);
		// The stored password is prefilled, and unticking the box before logging in erases it from
		// preferences.
		assertEquals("demo123", text(unticked, R.id.passwordEditText));
		((CheckBox) unticked.findViewById(R.id.saveCheckBox)).setChecked(false);
		unticked.findViewById(R.id.loginButtonLinearLayout).performClick();
		waitUntil(unticked::isFinishing);
		assertEquals("", settings().getString("password", ""));

		LoginActivity again = start(LoginActivity.class, null);
		// A full back press, down then up, shows a confirmation dialog instead of closing the
		// screen.
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog().isShowing());
		assertFalse(again.isFinishing());
	}

	@Test
	public void registerChecksFieldsSendsTheCodeAndRegisters() throws Exception {
		// Adds eight more digits from 10000000 to 99999998, so each run uses a fresh mobile;
		// Math.random() 0.5 gives 10000000 + 44999999 = 54999999, that is 13954999999.
		String mobile = "139" + (10000000 + (int) (Math.random() * 89999999));
		// Built through ActivityController so the test can pause, stop and destroy it at the end.
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity register = screen.get();
		// Fields are checked locally in order: user id, then phone, then password. Each toast is
		// therefore read without waiting.
		type(register, R.id.userIdEditText, "ab");
		register.findViewById(R.id.getCodeButton).performClick();
		assertEquals("请输入3-20位字母和数字", toast());

		type(register, R.id.userIdEditText, "demo");
		type(register, R.id.phoneNumEditText, "12345");
		register.findViewById(R.id.getCodeButton).performClick();
		assertEquals("请输入您的真实的11位手机号", toast());

		type(register, R.id.phoneNumEditText, mobile);
		type(register, R.id.passwordEditText, "12345");
		register.findViewById(R.id.getCodeButton).performClick();
		assertEquals("密码请输入6-12位数字或者字母", toast());

		type(register, R.id.passwordEditText, "secret1");
		register.findViewById(R.id.getCodeButton).performClick();
		// demo is already registered on the server.
		waitUntil(() -> toastIs("该用户已经被注册，请换一个用户名"));

		// Prefixing the random mobile gives a user name that is not taken yet.
		type(register, R.id.userIdEditText, "u" + mobile);
		register.findViewById(R.id.getCodeButton).performClick();
		waitUntil(() -> toastIs("已经成功发出验证码，请注意查收短信。"));
		Button getCode = register.findViewById(R.id.getCodeButton);
		// Once the code is sent, the button is disabled and shows a numeric countdown.
		waitUntil(() -> !getCode.isEnabled() && getCode.getText().toString().matches("\\d+"));

		// Picks a code sure to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(register, R.id.keyEditText, "000000".equals(lastCode(mobile)) ? "111111" : "000000");
		register.findViewById(R.id.registerButtonLinearLayout).performClick();
		waitUntil(() -> toastIs("验证码填写错误或验证码已经失效"));

		type(register, R.id.keyEditText, lastCode(mobile));
		register.findViewById(R.id.registerButtonLinearLayout).performClick();
		waitUntil(register::isFinishing);
		assertEquals("已经注册成功", toast());
		// The password must not appear in any server log line.
		assertFalse(server.log().toString().contains("secret1"));

		// Leaving the screen stops the countdown's timer.
		screen.pause().stop().destroy();
		// Timer.schedule throws IllegalStateException once its timer is cancelled, so this shows
		// destroy cancelled register.timer.
		assertThrows(IllegalStateException.class, () -> register.timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
		ForgetActivity forget = start(ForgetActivity.class, null);
		type(forget, R.id.phoneNumEditText, "13900000000");
		forget.findViewById(R.id.buttonLinearLayout).performClick();
		// An unregistered number gets an error toast, and the screen stays open.
		waitUntil(() -> toastIs("该手机号未被注册,无法发送短信验证码"));

		type(forget, R.id.phoneNumEditText, "13800138000");
		forget.findViewById(R.id.buttonLinearLayout).performClick();
		waitUntil(forget::isFinishing);
		// The intent ForgetActivity started is handed to GetBackActivity, which prefills the phone
		// from it.
		Intent intent = next(forget);
		assertEquals(GetBackActivity.class.getName(), intent.getComponent().getClassName());

		GetBackActivity getBack = start(GetBackActivity.class, intent);
		assertEquals("13800138000", text(getBack, R.id.phoneNumEditText));
		type(getBack, R.id.keyEditText, lastCode("13800138000"));
		type(getBack, R.id.passwordEditText, "newpass1");
		getBack.findViewById(R.id.buttonLinearLayout).performClick();
		waitUntil(getBack::isFinishing);
		assertEquals("修改密码成功", toast());
		// A successful reset stores the mobile as both userName and userId.
		assertEquals("13800138000", settings().getString("userName", ""));
		assertEquals("13800138000", settings().getString("userId", ""));
		assertFalse(server.log().toString().contains("newpass1"));
		// Logging in with the new password shows the server accepted the change.
		login("13800138000", "newpass1");
	}
}
