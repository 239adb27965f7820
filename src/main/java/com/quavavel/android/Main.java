/*
 * Home screen after login. onCreate sets a layout with no title bar and binds each of three tab
 * buttons to start its own screen, then asks GetMessageService for system messages.
 * requestWindowFeature must come before setContentView, because Android refuses window features
 * once content has been set.
 */
package com.quavavel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quavavel.android.phone.R;
import com.quavavel.android.service.GetMessageService;
import com.quavavel.android.ship.FindShipActivity;
import com.quavavel.android.ship.MyCustomeShipActivity;
import com.quavavel.android.ship.MyFleetShipActivity;

/**
 * 登录后的主界面：我的船队、搜索船舶、我的定制
 */
public class Main extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		open(R.id.main_tab_group, MyFleetShipActivity.class);
		open(R.id.main_tab_searchship, FindShipActivity.class);
		open(R.id.main_tab_customer, MyCustomeShipActivity.class);
		// 系统消息
		new GetMessageService().getMessage(this);
	}

	/**
	 * Each click starts a new Intent for the given class from this screen. screen is final so that
	 * the anonymous listener can capture it.
	 */
	private void open(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Main.this, screen));
			}
		});
	}
}
