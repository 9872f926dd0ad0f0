/*
 * Stand-in for Google Analytics' EasyTracker, which no registry serves. An analytics service is
 * not rebuilt here: the screens' start and stop reports go nowhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	/**
	 * Empty in this stub, unlike the real EasyTracker, which records the activity's start and can
	 * send a screen view.
	 */
	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
