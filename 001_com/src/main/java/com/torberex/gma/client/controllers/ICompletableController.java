package com.torberex.gma.client.controllers;

import com.torberex.gma.client.widgets.FEditText;

/**
 * A controller whose edit field can show a completer's proposals.
 */
public interface ICompletableController {

	FEditText getEdit();

	CompleterController getCompleterController();
}
