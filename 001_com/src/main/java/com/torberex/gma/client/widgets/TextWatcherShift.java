package com.torberex.gma.client.widgets;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Turns typed letters to upper or lower case.
 */
public class TextWatcherShift implements TextWatcher {

	public enum Shift {
		NONE, UP, DOWN
	}

	private Shift mShift = Shift.NONE;

	public void setShift(Shift shift) {
		mShift = shift;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Replacing one character by one of the same length keeps the cursor in place; a replaced
		// character calls this again, and then nothing is left to change.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			char shifted = mShift == Shift.UP ? Character.toUpperCase(c) : mShift == Shift.DOWN ? Character.toLowerCase(c) : c;

			if (shifted != c) {
				s.replace(i, i + 1, String.valueOf(shifted));
			}
		}
	}
}
