/*
 * Shows the message node's text as a short toast (a Boast) over the node's activity, styled by
 * message type, by styles applied through the styles manager and by the node's own attributes.
 * Attribute changes arrive in onSetAttribute, and each showing is posted to the application's DVM
 * input handler. A TEXT change shows the toast at most once per controller, guarded by
 * mHasBeenDisplayed. A COUNT change above one cancels the current toast and shows a rebuilt one.
 * makeToast builds every toast, and the background listener and the type check share
 * mDefaultColor.
 */
package com.torberex.gma.client.controllers;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.client.model.MessageNode;
import com.torberex.gma.client.model.WindowNode;
import com.torberex.gma.client.styles.OnStyleChangedListener;
import com.torberex.gma.client.styles.StyleHelper;
import com.torberex.gma.client.styles.StylesManager;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.StringHelper;

public final class MessageController extends AbstractController {
	private final MessageNode mMessageNode;
	private Boast mToast;

	/**
	 * Set only after the TEXT runnable has shown a toast, so later TEXT changes never show another
	 * one.
	 */
	private boolean mHasBeenDisplayed = false;
	/**
	 * Red for "error" messages and dark gray otherwise; the background listener falls back to it
	 * when a style is not OK.
	 */
	private int mDefaultColor;

	public MessageController(final MessageNode messageNode) {
		super(messageNode);

		Log.v("public MessageController(messageNode='", messageNode, "')");

		mMessageNode = messageNode;
	}

	@Override
	public void onSetAttribute(final AbstractNode.AttributeType attributeType) {
		Log.v("public void onSetAttribute(attributeType='", attributeType, "')");
		switch (attributeType) {
		case COUNT:
			final int auiCount = mMessageNode.getAuiCount();
			final String auiText = mMessageNode.getAuiText();

			// Re-showing needs a count above one, an existing toast and non-empty text; with a
			// count of 2 and a live toast, the runnable cancels it and shows a freshly built
			// toast.
			if (auiCount > 1 && (mToast != null) && !auiText.isEmpty()) {
				mMessageNode.getApplication().getDvmInputHandler().post(new Runnable() {
					@Override
					public void run() {
						mToast.cancel();
						mToast = makeToast();
						mToast.show();
					}
				});
			}

			// Builds the toast now when none exists, so a later COUNT change has one to cancel;
			// the posted runnable reads mToast only when it runs.
			if (mToast == null) {
				mToast = makeToast();
			}

			break;
		case TEXT:
			// Empty text shows nothing, and the null checks stop the chained calls from throwing
			// before anything is posted.
			if (!mMessageNode.getAuiText().isEmpty() && (mMessageNode.getApplication() != null) && (mMessageNode.getApplication().getDvmInputHandler() != null)) {
				mMessageNode.getApplication().getDvmInputHandler().post(new Runnable() {
					@Override
					public void run() {
						if (!mHasBeenDisplayed) {
							mToast = makeToast();
							mToast.show();
							mHasBeenDisplayed = true;
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}

	private Boast makeToast() {
		Log.v("private Toast makeToast()");
		final Boast toast = Boast.makeText(mMessageNode.getApplication().getActivity(), mMessageNode.getAuiText(), Toast.LENGTH_SHORT);
		// The toast view is cast to a ViewGroup, and its message TextView is found by the platform
		// id android.R.id.message.
		final ViewGroup layout = (ViewGroup) toast.getView();

		final TextView textView = layout.findViewById(android.R.id.message);
		textView.setTextColor(Color.WHITE);

		if (mMessageNode.getAuiType().equals("error")) {
			mDefaultColor = Color.RED;
		} else {
			mDefaultColor = Color.DKGRAY;
		}

		// The tag records the type colour on the layout, and the colour filter with SRC_IN tints
		// the toast background to it.
		layout.setTag(R.id.original_view_background_color, mDefaultColor);
		layout.getBackground().setColorFilter(mDefaultColor, PorterDuff.Mode.SRC_IN);

		// The background listener tints and tags the layout with the style colour when the status
		// is OK; any other status restores mDefaultColor.
		getStylesManager().apply(new OnStyleChangedListener() {
			@Override
			public void onBackgroundColorChanged(final StylesManager.Status status, final int colorId, final StyleHelper.From from) {
				Log.v("public void onBackgroundColorChanged(status='", status, "', colorId='", colorId, "')");
				if (status == StylesManager.Status.OK) {
					layout.setTag(R.id.style_view_background_color, colorId);
					layout.getBackground().setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
				} else {
					layout.getBackground().setColorFilter(mDefaultColor, PorterDuff.Mode.SRC_IN);
				}
			}
		}, mMessageNode, layout, WindowNode.class, StylesManager.Style.BACKGROUND);

		// The text listener applies or restores colour, typeface and font size on the message view
		// through StyleHelper, passing the source along for colour.
		getStylesManager().apply(new OnStyleChangedListener() {

			@Override
			public void onTextColorChanged(final StylesManager.Status status, final int colorId, final StyleHelper.From from) {
				Log.v("public void onTextColorChanged(status='", status, "', colorId='", colorId, "')");
				if (status == StylesManager.Status.OK) {
					StyleHelper.applyTextColor(textView, colorId, from);
				} else {
					StyleHelper.restoreTextColor(textView, from);
				}
			}

			@Override
			public void onTextTypefaceChanged(final StylesManager.Status status, final Typeface typeFace) {
				Log.v("public void onTextTypefaceChanged(status='", status, "', typeFace='", typeFace, "')");
				if (status == StylesManager.Status.OK) {
					StyleHelper.applyTextTypeface(textView, typeFace);
				} else {
					StyleHelper.restoreTextTypeface(textView);
				}
			}

			@Override
			public void onTextFontSizeChanged(final StylesManager.Status status, final float fontSize) {
				Log.v("public void onTextFontSizeChanged(status='", status, "', fontSize='", fontSize, "')");
				if (status == StylesManager.Status.OK) {
					StyleHelper.applyTextFontSize(textView, fontSize);
				} else {
					StyleHelper.restoreTextFontSize(textView);
				}
			}

			@Override
			public void onTextFormatChanged(final StylesManager.Status status, final String textFormat) {
				Log.v("public void onSpellCheckChanged(status='", status, "', textFormat='", textFormat, "')");

				final CharSequence auiText = mMessageNode.getAuiText();
				// An "html" format, in any letter case, turns the text into HTML through
				// StringHelper; any other or null format sets the plain text.
				if ((textFormat != null) && textFormat.equalsIgnoreCase("html")) {
					toast.setText(StringHelper.toHtml(auiText.toString()));
				} else {
					toast.setText(auiText);
				}
			}
		}, mMessageNode, textView, WindowNode.class, StylesManager.Style.TEXT);

		// AUI attributes
		if (mMessageNode.hasAuiUnderline()) {
			// Underline is only touched when the node declares it, setting or clearing the single
			// paint flag while keeping the other flags.
			if (mMessageNode.isAuiUnderline()) {
				textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			} else {
				textView.setPaintFlags(textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
			}
		}

		if (mMessageNode.hasAuiColor() || (mMessageNode.hasAuiColor() && mMessageNode.hasAuiReverse())) {
			// Without reverse the node colour goes to the text; with reverse it tints and tags the
			// background instead.
			if (!mMessageNode.isAuiReverse()) {
				StyleHelper.applyTextColor(textView, mMessageNode.getAuiColor().getColorId(), StyleHelper.From.ATTRIBUTE);
			} else {
				layout.setTag(R.id.attribute_view_background_color, mMessageNode.getAuiColor().getColorId());
				layout.getBackground().setColorFilter(mMessageNode.getAuiColor().getColorId(), PorterDuff.Mode.SRC_IN);
			}
		}

		if (mMessageNode.hasAuiBold()) {
			// applyTypefaceStyle from the base controller adds or removes BOLD, and only when the
			// node declares the attribute.
			applyTypefaceStyle(textView, Typeface.BOLD, mMessageNode.isAuiBold());
		}

		return toast;
	}
}
