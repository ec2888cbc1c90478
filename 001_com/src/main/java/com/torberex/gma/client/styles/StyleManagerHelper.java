package com.torberex.gma.client.styles;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.INode;

import java.util.Locale;

/**
 * Conversions of style attribute values.
 */
public class StyleManagerHelper {

	/**
	 * A selected view (e.g. the current row) is shown highlighted.
	 */
	public static boolean viewIsHighlighted(View view, INode node) {
		return view != null && view.isSelected();
	}

	/**
	 * "12pt", "14px", "1.5em", a plain number (sp) or a size name ("large"); the result is in pixels.
	 */
	public static float convertStyleFontSizeToFloat(Activity activity, String fontSize) {
		String size = fontSize.trim().toLowerCase(Locale.ROOT);

		if (size.matches("[0-9.]+(pt|px|em|sp|dp)?")) {
			String number = size.replaceAll("[a-z]", "");
			float value = Float.parseFloat(number);

			if (size.endsWith("pt")) {
				return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, value, activity.getResources().getDisplayMetrics());
			}

			if (size.endsWith("px")) {
				return value;
			}

			if (size.endsWith("em")) {
				return value * AbstractNode.FontSize.DEFAULT.getValue(activity);
			}

			if (size.endsWith("dp")) {
				return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
			}

			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, activity.getResources().getDisplayMetrics());
		}

		return AbstractNode.FontSize.fromDvmName(size).getValue(activity);
	}

	/**
	 * fontStyle "italic"/"oblique", fontWeight "bold"/"bolder" or 600 and more; missing values keep
	 * the default.
	 */
	public static Typeface convertStyleFontStylesToTypeface(String fontStyle, String fontWeight, String fontFamily) {
		boolean italic = fontStyle != null && (fontStyle.equalsIgnoreCase("italic") || fontStyle.equalsIgnoreCase("oblique"));
		boolean bold = fontWeight != null && (fontWeight.equalsIgnoreCase("bold") || fontWeight.equalsIgnoreCase("bolder")
				|| (fontWeight.matches("[0-9]+") && Integer.parseInt(fontWeight) >= 600));

		int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);

		return Typeface.create(fontFamily, style);
	}
}
