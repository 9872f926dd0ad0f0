/*
 * Answers whether an active network is connected by asking the system ConnectivityManager; any
 * failure along the way counts as not connected.
 */
package com.zenbelia.edealinfoinc.setup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	public boolean isConnectingToInternet() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// A device with no active network gives null info and reads as offline, and so
				// does a network that exists but is not yet connected.
				return info != null && info.isConnected();
			}
		} catch (OutOfMemoryError e) {
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		} catch (Exception e) {
			if (PublishedDealsManager.APP_DEBUG) {
				e.printStackTrace();
				AppLogFileWriter.writeToFile(Log.getStackTraceString(e));
			}
		}
		// Reached when the service is missing or an error was caught.
		return false;
	}
}
