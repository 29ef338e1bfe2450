// Stand-in for ActiveAndroid's util.Log: logs through android.util.Log.
package com.external.activeandroid.util;

public final class Log {

	private Log() {
	}

	/**
	 * Always logs; ActiveAndroid's Log logs only once logging is enabled.
	 */
	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
