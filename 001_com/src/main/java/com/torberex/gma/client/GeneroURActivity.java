/*
 * Hosts a UR client screen. onCreate shows the browser layout and builds a URApplication, which
 * may finish the activity during construction; in that case the activity ends with a message,
 * otherwise interactivity is bootstrapped. Back presses go to the UR side once it reports ready
 * and otherwise end the activity. Pause and resume are passed on to the URApplication's web view.
 */
package com.torberex.gma.client;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.torberex.gma.client.ur.URApplication;
import com.torberex.gma.client.ur.URNativeAction;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.DvmChunk;

public class GeneroURActivity extends AbstractClientActivity {

	private URApplication mURApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.gma_activity_browser);

		Log.d("[CLIENT][UR] Created activity");

		// The URApplication receives this activity and may call finish() on it while being
		// constructed, so isFinishing() must be checked right after this line and before anything
		// else uses it.
		mURApplication = new URApplication(this);
		// No UR runtime: the URApplication could not start and finished the activity.
		if (isFinishing()) {
			end(R.string.no_ur_runtime);
			return;
		}

		bootstrapInteractivity();
	}

	public URApplication getURApplication() {
		return  mURApplication;
	}

	@Override
	public void onBackPressed () {
		Log.v("public void onBackPressed()");

		// Until UR is ready the back key has nowhere to go, so the activity ends instead of
		// ignoring the press.
		if (mURApplication.isURReady()) {
			mURApplication.sendNativeAction(URNativeAction.BACK, BACK_ACTIONS);
		} else {
			Log.d("[CLIENT][UR] Finish the activity as UR isn't ready");
			end(R.string.closed_before_ready);
		}

	}

	/**
	 * The activity ends by itself: the user is told and the DVM connection is closed.
	 */
	private void end(int message) {
		Log.v("private void end(message='", message, "')");
		Boast.showText(this, message, Toast.LENGTH_LONG);
		// A message whose what is the CLOSE chunk type byte is posted on the DVM connection before
		// finish(), so the connection gets the close while the activity still exists.
		getDvmConnection().postMessage(Message.obtain(null, DvmChunk.Type.CLOSE.getByte()));
		finish();
	}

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
