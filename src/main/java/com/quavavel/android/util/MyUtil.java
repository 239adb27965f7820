/*
 * Static helpers for the screens: short toasts, hiding the soft keyboard when a view is touched,
 * an 11-digit mobile number check, and conversions between epoch seconds or milliseconds and date
 * strings. It can also rotate a drawable by a fixed angle. showOnly keeps the last toast it made
 * in a static field, so that each call can cancel the previous one. Every date helper creates its
 * own SimpleDateFormat for each call.
 */
package com.quavavel.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具
 */
public class MyUtil {
	private static Toast onlyToast;

	/**
	 * 提示
	 */
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提示，替换上一条而不叠加
	 */
	public static void showOnly(Context context, String text) {
		// Cancelling the previous toast first means a quick run of calls shows only the newest
		// text instead of queueing every one.
		if (onlyToast != null) {
			onlyToast.cancel();
		}
		onlyToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		onlyToast.show();
	}

	/**
	 * 点击该控件时隐藏软键盘
	 */
	public static void addEventHideKeyboard(final Activity activity, int viewId) {
		activity.findViewById(viewId).setOnTouchListener(new View.OnTouchListener() {
			// Returns false so that the touch still reaches the view's own handling after the
			// keyboard is hidden.
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
	}

	/**
	 * 11位手机号，以1开头
	 */
	public static boolean isCellphone(String str) {
		// matches needs the whole string to fit: a leading 1 followed by exactly ten digits,
		// eleven in all. Spaces, a plus sign or a wrong length fail.
		return str != null && str.matches("1\\d{10}");
	}

	/**
	 * 当前时间（秒）
	 */
	public static int getNowTime() {
		// Integer division drops the milliseconds before the value is narrowed to int.
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * 字符串转日期，空或格式不对返回null
	 */
	public static Date stringToDate(String text, String pattern) {
		// Blank or null text returns null before any parsing. The text is trimmed both for this
		// check and for the parse.
		if (text == null || "".equals(text.trim())) {
			return null;
		}
		try {
			// DateFormat.parse reads from the start of the text and can ignore trailing characters
			// after a valid date.
			return new SimpleDateFormat(pattern).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 毫秒转 yyyy-MM-dd HH:mm:ss
	 */
	public static String UTCTimeToString(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * 秒按格式转字符串
	 */
	public static String UTCTimeToString(int seconds, String pattern) {
		// Multiplying by 1000L widens to long first, so large second counts do not overflow int.
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
	}

	/**
	 * 图片绕中心旋转，返回新的图片
	 */
	public static Drawable rotateDrawable(Drawable drawable, int degrees) {
		RotateDrawable rotated = new RotateDrawable();
		// Copies the image through its constant state and mutate, so the rotation does not change
		// other drawables that share the same state.
		rotated.setDrawable(drawable.getConstantState().newDrawable().mutate());
		// Equal from and to angles keep the rotation fixed whatever the drawable's level is.
		rotated.setFromDegrees(degrees);
		rotated.setToDegrees(degrees);
		// Sets the bounds to the intrinsic size so that the returned drawable can be drawn without
		// the caller sizing it.
		rotated.setBounds(0, 0, rotated.getIntrinsicWidth(), rotated.getIntrinsicHeight());
		return rotated;
	}
}
