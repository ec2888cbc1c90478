package com.torberex.gma.client.styles;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.R;

import java.util.EnumMap;

/**
 * Applies style values to views. Colors come from three sources; a highlight wins over an
 * attribute color, which wins over a style color. Restoring one source shows the next one, or the
 * view's own look when none is left.
 */
public class StyleHelper {

	public enum From {
		ATTRIBUTE,
		STYLE,
		HIGHLIGHT
	}

	private static final From[] PRIORITY = { From.HIGHLIGHT, From.ATTRIBUTE, From.STYLE };

	/**
	 * The view's own look, kept when it is first styled, and the colors set by each source.
	 */
	private static class Original {
		Drawable background;
		ColorStateList textColors;
		Typeface typeface;
		float textSize;
		final EnumMap<From, Integer> backgroundColors = new EnumMap<>(From.class);
		final EnumMap<From, Integer> textColorsFrom = new EnumMap<>(From.class);
	}

	private static Original getOriginal(View view) {
		Original original = (Original) view.getTag(R.id.view_style_colors);

		if (original == null) {
			original = new Original();
			original.background = view.getBackground();

			if (view instanceof TextView) {
				original.textColors = ((TextView) view).getTextColors();
				original.typeface = ((TextView) view).getTypeface();
				original.textSize = ((TextView) view).getTextSize();
			}

			view.setTag(R.id.view_style_colors, original);
		}

		return original;
	}

	private static Integer getColor(EnumMap<From, Integer> colors) {
		for (From from : PRIORITY) {
			if (colors.containsKey(from)) {
				return colors.get(from);
			}
		}

		return null;
	}

	/**
	 * A color name or "#rrggbb". For a text color, the name "white" stands for the default black
	 * text; as a background it is white.
	 */
	public static int stringColorToColorId(String color, boolean isTextColor) {
		AbstractNode.Color nodeColor = AbstractNode.Color.fromDvmName(color);

		return isTextColor ? nodeColor.getColorId() : nodeColor.getStyleColorId();
	}

	public static void applyBackgroundColor(View view, int color, From from) {
		getOriginal(view).backgroundColors.put(from, color);
		updateBackground(view);
	}

	public static void restoreBackgroundColor(View view, From from) {
		getOriginal(view).backgroundColors.remove(from);
		updateBackground(view);
	}

	private static void updateBackground(View view) {
		Original original = getOriginal(view);
		Integer color = getColor(original.backgroundColors);

		view.setBackground(color != null ? new ColorDrawable(color) : original.background);
	}

	public static void applyTextColor(TextView textView, int color, From from) {
		getOriginal(textView).textColorsFrom.put(from, color);
		updateTextColor(textView);
	}

	public static void restoreTextColor(TextView textView, From from) {
		getOriginal(textView).textColorsFrom.remove(from);
		updateTextColor(textView);
	}

	private static void updateTextColor(TextView textView) {
		Original original = getOriginal(textView);
		Integer color = getColor(original.textColorsFrom);

		if (color != null) {
			textView.setTextColor(color);
		} else {
			textView.setTextColor(original.textColors);
		}
	}

	public static void applyTextTypeface(TextView textView, Typeface typeface) {
		getOriginal(textView);
		textView.setTypeface(typeface);
	}

	public static void restoreTextTypeface(TextView textView) {
		textView.setTypeface(getOriginal(textView).typeface);
	}

	/**
	 * The size is in pixels.
	 */
	public static void applyTextFontSize(TextView textView, float fontSize) {
		getOriginal(textView);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}

	public static void restoreTextFontSize(TextView textView) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getOriginal(textView).textSize);
	}
}
