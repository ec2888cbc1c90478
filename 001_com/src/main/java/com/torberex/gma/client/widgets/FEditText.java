package com.torberex.gma.client.widgets;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.torberex.gma.client.controllers.AbstractController;
import com.torberex.gma.core.android.Log;

import java.util.ArrayList;

/**
 * Edit field that knows its text watchers, so the program's value can be shown without them.
 */
public class FEditText extends EditText {

	private AbstractController mAbstractController;
	private ArrayList<TextWatcher> mTextWatchers;

	public FEditText(Context context) {
		super(context);
	}

	public FEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAbstractController(AbstractController abstractController) {
		mAbstractController = abstractController;
	}

	private ArrayList<TextWatcher> getTextWatchers() {
		// Created on first use: the super constructor may already add watchers.
		if (mTextWatchers == null) {
			mTextWatchers = new ArrayList<>();
		}

		return mTextWatchers;
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		if (!getTextWatchers().contains(watcher)) {
			getTextWatchers().add(watcher);
			super.addTextChangedListener(watcher);
		}
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		getTextWatchers().remove(watcher);
		super.removeTextChangedListener(watcher);
	}

	/**
	 * Adds the watcher once, however often it is asked.
	 */
	public void addTextWatcher(TextWatcher watcher) {
		addTextChangedListener(watcher);
	}

	public void setTextWithoutCallingWatchers(String text) {
		Log.v("public void setTextWithoutCallingWatchers(text='", text, "')");

		for (TextWatcher watcher : getTextWatchers()) {
			super.removeTextChangedListener(watcher);
		}

		setText(text);

		for (TextWatcher watcher : getTextWatchers()) {
			super.addTextChangedListener(watcher);
		}
	}
}
