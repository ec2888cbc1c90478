package com.torberex.gma.client;

import com.torberex.gma.core.android.Log;

import java.util.ArrayList;

/**
 * Keeps the results that Cordova plugins deliver until the program takes them (a "cordovacallback"
 * action tells the program there are some).
 */
public class CordovaManager {

	private final ArrayList<String> mPendingData = new ArrayList<>();

	public CordovaManager(Application application) {
		Log.v("public CordovaManager(application='", application, "')");
	}

	public synchronized void addPendingData(String data) {
		Log.v("public void addPendingData(data='", data, "')");

		mPendingData.add(data);
	}

	public synchronized boolean hasPendingData() {
		return !mPendingData.isEmpty();
	}
}
