package com.torberex.gma.client.widgets;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the text within a maximum number of characters while enabled.
 */
public class InputFilterLength implements InputFilter {

	private int mMax;
	private boolean mEnabled;

	public InputFilterLength(FEditText editText) {
	}

	public void setMax(int max) {
		mMax = max;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Without a positive maximum nothing is limited.
		if (!mEnabled || mMax <= 0) {
			return null;
		}

		int keep = mMax - (dest.length() - (dend - dstart));

		if (keep <= 0) {
			return "";
		}

		if (keep >= end - start) {
			return null;
		}

		return source.subSequence(start, start + keep);
	}
}
