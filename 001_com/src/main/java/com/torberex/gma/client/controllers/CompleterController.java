package com.torberex.gma.client.controllers;

import com.torberex.gma.client.model.CompleterNode;
import com.torberex.gma.core.android.Log;

/**
 * Controller of the completer of an edit field (the proposals are its items).
 */
public class CompleterController extends AbstractController {

	public CompleterController(CompleterNode completerNode) {
		super(completerNode);
		Log.v("public CompleterController(completerNode='", completerNode, "')");
	}
}
