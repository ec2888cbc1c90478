package com.torberex.gma.client.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.torberex.gma.client.controllers.AbstractLayoutableController;
import com.torberex.gma.client.model.AbstractNode;

/**
 * When typing fills the field up to its maximum length, moves to the next field (its value is sent
 * first, then a Tab key).
 */
public class TextWatcherAutoNext implements TextWatcher {

	private final AbstractNode mNode;
	private boolean mGrown;

	public TextWatcherAutoNext(AbstractNode node) {
		mNode = node;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Kept until the change is handled: another watcher may replace characters in between.
		if (count > before) {
			mGrown = true;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String maxLength = mNode.getAttribute(AbstractNode.AttributeType.MAX_LENGTH);

		boolean grown = mGrown;
		mGrown = false;

		if (grown && "1".equals(mNode.getAttribute(AbstractNode.AttributeType.AUTO_NEXT)) && maxLength != null && !maxLength.isEmpty()
				&& Integer.parseInt(maxLength) > 0 && s.length() >= Integer.parseInt(maxLength)) {
			((AbstractLayoutableController) mNode.getController())
					.sendKeyEvent(mNode.getParent(), new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_TAB));
		}
	}
}
