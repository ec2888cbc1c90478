package com.torberex.gma.client;

import android.os.Bundle;
import android.view.View;

import com.torberex.gma.client.ur.URApplication;
import com.torberex.gma.client.ur.URNativeAction;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;

/**
 * Activity that hosts the UR web client. Back presses and pause/resume are forwarded to the
 * URApplication it creates in onCreate.
 */
public class GeneroURActivity extends AbstractClientActivity {

	private URApplication mURApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gma_activity_browser);

		Log.d("[CLIENT][UR] Created activity");

		mURApplication = new URApplication(this);

		bootstrapInteractivity();
	}

	public URApplication getURApplication() {
		return  mURApplication;
	}

	@Override
	public void onBackPressed () {
		Log.v("public void onBackPressed()");

		// While UR is ready, Back goes to the web content as a native action; otherwise the
		// activity just closes.
		if (mURApplication.isURReady()) {
			mURApplication.sendNativeAction(URNativeAction.BACK, BACK_ACTIONS);
		} else {
			Log.d("[CLIENT][UR] Finish the activity as UR isn't ready");
			finish();
		}

	}

	/**
	 * The UR web view is paused and resumed together with the activity.
	 */
	public void onPause(){
		super.onPause();
		mURApplication.getWebView().onPause();
	}

	public void onResume() {
		super.onResume();
		mURApplication.getWebView().onResume();
		mURApplication.getWebView().setVisibility(View.VISIBLE);
	}
}
