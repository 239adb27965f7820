/*
 * Keeps the running Application in a static field so that other code can reach it through
 * getInstance. onCreate stores it before loading the ship icons that the map screens share through
 * CacheManager.
 */
package com.quavavel.android;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.quavavel.android.service.CacheManager;

public class DemoApplication extends Application {
	private static DemoApplication instance;
	public BMapManager mBMapManager = null;

	/**
	 * Returns null until onCreate has run.
	 */
	public static DemoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 船舶图标供所有地图界面使用
		CacheManager.initShipDrawable(this);
	}

	// 地图引擎的通用事件监听
	public static class MyGeneralListener implements MKGeneralListener {
	}
}
