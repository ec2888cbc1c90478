/*
 * Holds one view's style values as raw strings plus one highlight flag, with a plain getter and
 * setter for each. Nothing is parsed or checked here: every string field starts null, the flag
 * starts false, and each getter returns exactly what its setter last stored.
 */
package com.torberex.gma.client.styles;

/**
 * The style values last applied to one view.
 */
public class ViewNodeStyle {

	private String mBackgroundColor;
	private String mDefaultTTFColor;
	/**
	 * Kept as a flag rather than a color; its setter is named setIsBackgroundHighlighted while its
	 * getter is isBackgroundHighlighted.
	 */
	private boolean mIsBackgroundHighlighted;
	private String mHighlightTextColor;
	private String mTextColor;
	/**
	 * Size text in the form StyleManagerHelper.convertStyleFontSizeToFloat reads, such as "12pt",
	 * "1.5em" or "large".
	 */
	private String mTextFontSize;
	/**
	 * Family, weight and style text match the three arguments of
	 * StyleManagerHelper.convertStyleFontStylesToTypeface, e.g. a weight of "bold" or "700".
	 */
	private String mTextFontFamily;
	private String mTextFontWeight;
	private String mTextFontStyle;
	private String mSpellCheck;
	private String mTextFormat;

	public String getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		mBackgroundColor = backgroundColor;
	}

	public String getDefaultTTFColor() {
		return mDefaultTTFColor;
	}

	public void setDefaultTTFColor(String defaultTTFColor) {
		mDefaultTTFColor = defaultTTFColor;
	}

	public boolean isBackgroundHighlighted() {
		return mIsBackgroundHighlighted;
	}

	public void setIsBackgroundHighlighted(boolean isBackgroundHighlighted) {
		mIsBackgroundHighlighted = isBackgroundHighlighted;
	}

	public String getHighlightTextColor() {
		return mHighlightTextColor;
	}

	public void setHighlightTextColor(String highlightTextColor) {
		mHighlightTextColor = highlightTextColor;
	}

	public String getTextColor() {
		return mTextColor;
	}

	public void setTextColor(String textColor) {
		mTextColor = textColor;
	}

	public String getTextFontSize() {
		return mTextFontSize;
	}

	public void setTextFontSize(String textFontSize) {
		mTextFontSize = textFontSize;
	}

	public String getTextFontFamily() {
		return mTextFontFamily;
	}

	public void setTextFontFamily(String textFontFamily) {
		mTextFontFamily = textFontFamily;
	}

	public String getTextFontWeight() {
		return mTextFontWeight;
	}

	public void setTextFontWeight(String textFontWeight) {
		mTextFontWeight = textFontWeight;
	}

	public String getTextFontStyle() {
		return mTextFontStyle;
	}

	public void setTextFontStyle(String textFontStyle) {
		mTextFontStyle = textFontStyle;
	}

	public String getSpellCheck() {
		return mSpellCheck;
	}

	public void setSpellCheck(String spellCheck) {
		mSpellCheck = spellCheck;
	}

	public String getTextFormat() {
		return mTextFormat;
	}

	public void setTextFormat(String textFormat) {
		mTextFormat = textFormat;
	}
}
