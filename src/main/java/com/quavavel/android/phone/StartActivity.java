/*
 * Shows a splash screen that tries to log in again with the user name and password saved in the
 * "userSetting" preferences. It then opens Main on success or LoginActivity otherwise. A
 * ten-second Timer posts code 1 as a fallback, and the first message to reach handler cancels it.
 * autoLoginFaile keeps a login success that arrives after the fallback from also opening Main.
 */
package com.quavavel.android.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.quavavel.android.Main;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.service.UserService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 进入应用的的初始界面
 * 
 */
public class StartActivity extends Activity {
	// 自动登录是否失败
	private boolean autoLoginFaile = false;

	// 用于倒计时如果10秒登录还未完成就取消登陆并且进入登陆界面
	Timer backTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);

		// 开启倒计时
		backTimer = new Timer();
		// One-shot task after 10000 ms. It runs on the Timer thread and only posts to handler,
		// which navigates on the UI thread.
		backTimer.schedule(new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 10000);
		SharedPreferences userSetting = getSharedPreferences("userSetting", Context.MODE_PRIVATE);
		String sid = userSetting.getString("sid", "");
		String userName = userSetting.getString("userName", "");
		String password = userSetting.getString("password", "");
		// The saved sid and clientCode are placed in the UserService singleton before login is
		// called.
		UserService.getInstance().clientCode = userSetting.getInt("clientCode", 0);

		UserService.getInstance().sid = sid;
		// With no saved password there is nothing to log in with, so code 1 goes straight to the
		// login screen.
		if ("".equals(password)) {
			handler.sendEmptyMessage(1);
		} else {
			// handler is passed in so that login results can come back as the message codes
			// handled below.
			UserService.getInstance().login(handler, userName, password);
		}

	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message stops the fallback, so a result arriving within ten seconds is not
			// followed by a second jump to the login screen.
			if (backTimer != null) {
				backTimer.cancel();
			}
			switch (msg.what) {

			// 自动登陆成功
			case 0:
				// Ignores a late success and a repeat success. For example, a login that finishes
				// after the ten-second fallback has already set autoLoginFaile and opened
				// LoginActivity is dropped here, as is any success once isLogin is set.
				if (autoLoginFaile || UserService.isLogin) {
					return;
				}
				UserService.isLogin = true;
				SharedPreferences userSetting = getSharedPreferences("userSetting", MODE_PRIVATE);
				// Writes the credentials and session values back so the next launch can log in
				// automatically again.
				SharedPreferences.Editor e = userSetting.edit();
				e.putString("userName", UserService.getInstance().userName);
				e.putString("password", UserService.getInstance().password);
				e.putInt("clientCode", UserService.getInstance().clientCode);
				e.putString("sid", UserService.getInstance().sid);
				e.commit();
				startActivity(new Intent(StartActivity.this, Main.class));
				finish();
				break;
			case 6:// 手机未开通卫星AIS数据权限
				Toast.makeText(StartActivity.this, "手机未开通卫星AIS数据权限，无法访问到卫星AIS数据，请联系客服TEl：" + ConstManage.TelNumber, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 转到登陆界面
				autoLoginFaile = true;
				startActivity(new Intent(StartActivity.this, LoginActivity.class));
				finish();
				break;
			default:
				// 转到登陆界面
				autoLoginFaile = true;
				startActivity(new Intent(StartActivity.this, LoginActivity.class));
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 显示提示
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 */
	public static void showAlertMessage(final Context context, String title, String msg) {
		// Builds a non-cancelable dialog with one confirm button whose listener does nothing, so
		// pressing that button is the only way to close it.
		AlertDialog.Builder startInfoBuilder = new AlertDialog.Builder(context);
		startInfoBuilder.setTitle(title);
		startInfoBuilder.setMessage(msg);
		startInfoBuilder.setCancelable(false);
		startInfoBuilder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog startInfoDialog = startInfoBuilder.create();
		startInfoDialog.show();
	}

}
