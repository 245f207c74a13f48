/*
 * Writes each message to Android's log as a warning under the tag Shizuku.
 */
package com.e4a.runtime.components.impl.android.Shizuku;

import android.util.Log;

/**
 * The component's log line, written to Android's log.
 */
class Tog {
	static void w(String msg) {
		Log.w("Shizuku", msg);
	}
}
