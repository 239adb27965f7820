/*
 * Base screen for pages with a header bar. initHead finds the two header buttons, the title text
 * and the progress bar, then hides all of them except the title, and each subclass shows what it
 * needs. It has to run after setContentView, because findViewById returns null before a layout is
 * set and the setVisibility calls would then throw.
 */
package com.quavavel.android;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavavel.android.phone.R;

/**
 * 带标题栏的界面基类
 */
public class BaseActivity extends Activity {
	protected Button leftTopButton;
	protected Button rightTopButton;
	protected TextView headTextView;
	protected ProgressBar progressBar;

	/**
	 * 初始化标题栏，按钮和进度条先隐藏，由各界面自己显示
	 */
	protected void initHead() {
		leftTopButton = (Button) findViewById(R.id.btn_leftTop);
		rightTopButton = (Button) findViewById(R.id.btn_rightTop);
		headTextView = (TextView) findViewById(R.id.tv_head);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		leftTopButton.setVisibility(View.GONE);
		rightTopButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
}
