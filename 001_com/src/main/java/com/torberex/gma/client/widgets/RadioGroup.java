package com.torberex.gma.client.widgets;

import android.content.Context;

import com.torberex.gma.core.android.Log;

/**
 * The radio buttons of a radio group field.
 */
public class RadioGroup extends android.widget.RadioGroup {

	public RadioGroup(Context context) {
		super(context);
		Log.v("public RadioGroup(context='", context, "')");
	}
}
