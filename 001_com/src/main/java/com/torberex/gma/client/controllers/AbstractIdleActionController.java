/*
 * Runs an idle action's timer. When TIMEOUT is set or the container asks for it, a Handler posts
 * this runnable after the node's timeout in seconds, but only while the enclosing action container
 * is active. When the runnable fires, work is posted to the DVM input handler, which sends a
 * low-priority action event unless a web component has locked user events. It then schedules
 * again, so the action repeats while the container stays active. Removal cancels the pending run
 * and drops the handler.
 */
package com.torberex.gma.client.controllers;

import android.os.Handler;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.IActionContainerNode;
import com.torberex.gma.client.model.IdleActionNode;
import com.torberex.gma.client.userevents.ActionEvent;
import com.torberex.gma.core.android.Log;

public abstract class AbstractIdleActionController extends AbstractController implements Runnable {

	private final IdleActionNode mIdleActionNode;
	private Handler mHandler;

	public AbstractIdleActionController(IdleActionNode idleActionNode) {
		super(idleActionNode);
		Log.v("public AbstractIdleActionController(idleActionNode='", idleActionNode, "')");

		mIdleActionNode = idleActionNode;
		// new Handler() binds to the looper of the thread that builds the controller, so that
		// thread must have one.
		mHandler = new Handler();
	}

	@Override
	public final void onSetAttribute(AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");

		switch (attributeType) {
			case TIMEOUT:
				scheduleTimerTask();
				break;
		}
	}

	public void scheduleTimerTask() {
		Log.v("public void scheduleTimerTask()");

		IActionContainerNode actionContainerNode = mIdleActionNode.getAncestor(IActionContainerNode.class);

		if (actionContainerNode.isActive()) {
			// The timeout is in seconds, so 30 becomes 30000 ms. A value of 0 or less leaves the
			// timer cancelled.
			int timeoutMs = mIdleActionNode.getAuiTimeout() * 1000;

			// Cancelling first keeps at most one run pending, and none once disabled.
			cancelTimer();

			if (timeoutMs > 0) {
				if (mHandler != null) {
					mHandler.postDelayed(this, timeoutMs);
				}
			}
		}
	}

	public void cancelTimer() {
		Log.v("public void cancelTimer()");

		if (mHandler != null) {
			mHandler.removeCallbacks(this);
		}
	}

	@Override
	public void onRemoved() {
		Log.v("public void onRemoved()");

		cancelTimer();
		// With mHandler null, later scheduleTimerTask and cancelTimer calls do nothing.
		mHandler = null;
	}

	@Override
	public void run() {
		// The timer fires on mHandler's thread, and the action runs on the DVM input handler. If
		// the application or that handler is missing, the action and its rescheduling are both
		// skipped, so the timer stops.
		if (mIdleActionNode.getApplication() != null
				&& mIdleActionNode.getApplication().getDvmInputHandler() != null) {
			mIdleActionNode.getApplication().getDvmInputHandler().post(new Runnable() {

				@Override
				public void run() {
					executeAction();
				}
			});
		}
	}

	public void executeAction() {
		Log.v("public void executeAction()");

		if (!getApplication().isUserEventsLockedByWebComponent()) {
			new ActionEvent(mIdleActionNode)
					.noSibling()
					.lowPriority()
					.fire();
		}

		scheduleTimerTask();
	}

}
