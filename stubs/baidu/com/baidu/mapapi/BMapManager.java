/* Stand-in for the Baidu map SDK's manager: the stand-in map needs no key, so there is nothing to start. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
