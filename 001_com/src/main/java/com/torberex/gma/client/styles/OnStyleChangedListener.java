/*
 * Receives style change callbacks, each with the StylesManager status it applies to. Every method
 * has an empty body, so a subclass overrides only the ones it handles; the three color callbacks
 * also pass the StyleHelper.From source of the color.
 */
package com.torberex.gma.client.styles;

import android.graphics.Typeface;

/**
 * Receives the style values that changed for a view; a listener overrides the ones it shows.
 */
public abstract class OnStyleChangedListener {

	public void onBackgroundColorChanged(StylesManager.Status status, int color, StyleHelper.From from) {
	}

	public void onDefaultTTFColorChanged(StylesManager.Status status, int color, StyleHelper.From from) {
	}

	public void onTextColorChanged(StylesManager.Status status, int color, StyleHelper.From from) {
	}

	public void onTextFontSizeChanged(StylesManager.Status status, float fontSize) {
	}

	public void onTextTypefaceChanged(StylesManager.Status status, Typeface typeface) {
	}

	public void onSpellCheckChanged(StylesManager.Status status, String spellCheck) {
	}

	public void onTextFormatChanged(StylesManager.Status status, String textFormat) {
	}
}
