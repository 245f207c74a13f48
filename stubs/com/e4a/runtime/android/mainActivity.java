/* Stand-in for E4A's runtime: the app's activity, which holds its components. */
package com.e4a.runtime.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.e4a.runtime.components.ComponentContainer;

public class mainActivity extends Activity implements ComponentContainer {
	private static Context context;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	public static Context getContext() {
		return context;
	}
}
