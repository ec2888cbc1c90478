package com.torberex.gma.client.widgets;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Fits the text to a picture: "#" takes a digit, "A" a letter, "X" any character, and every other
 * picture character is a separator inserted by itself. A character that does not fit its place is
 * dropped, and the text stops at the picture's length.
 */
public class TextWatcherPicture implements TextWatcher {

	private String mPicture;
	private boolean mFormatting;

	public TextWatcherPicture(FEditText editText) {
	}

	public void setPicture(String picture) {
		mPicture = picture;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mFormatting || mPicture == null || mPicture.isEmpty()) {
			return;
		}

		String formatted = format(s.toString());

		if (!formatted.equals(s.toString())) {
			mFormatting = true;
			s.replace(0, s.length(), formatted);
			Selection.setSelection(s, s.length());
			mFormatting = false;
		}
	}

	String format(String text) {
		StringBuilder out = new StringBuilder();
		int p = 0;

		for (int i = 0; i < text.length() && p < mPicture.length(); i++) {
			char c = text.charAt(i);

			// Separators before the next place are written, unless the user typed this one.
			while (p < mPicture.length() && !isPlace(mPicture.charAt(p)) && mPicture.charAt(p) != c) {
				out.append(mPicture.charAt(p));
				p++;
			}

			if (p < mPicture.length() && (mPicture.charAt(p) == c || fits(mPicture.charAt(p), c))) {
				out.append(c);
				p++;
			}
		}

		return out.toString();
	}

	private static boolean isPlace(char pictureChar) {
		return pictureChar == '#' || pictureChar == 'A' || pictureChar == 'X';
	}

	private static boolean fits(char pictureChar, char c) {
		switch (pictureChar) {
		case '#':
			return Character.isDigit(c);
		case 'A':
			return Character.isLetter(c);
		case 'X':
			return true;
		default:
			return false;
		}
	}
}
