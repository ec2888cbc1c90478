package com.torberex.gma.client.controllers;

import com.torberex.gma.client.model.IdleActionNode;
import com.torberex.gma.core.android.Log;

/**
 * Fires an idle action after its timeout while its dialog is active.
 */
public class IdleActionController extends AbstractIdleActionController {

	public IdleActionController(IdleActionNode idleActionNode) {
		super(idleActionNode);
		Log.v("public IdleActionController(idleActionNode='", idleActionNode, "')");
	}
}
