/* Stand-in for Baidu's mobile statistics: an analytics service that is not rebuilt, so it records nothing. */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
