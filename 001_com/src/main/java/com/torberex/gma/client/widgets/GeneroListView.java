package com.torberex.gma.client.widgets;

import android.content.Context;
import android.widget.ListView;

/**
 * The list of a table or list view.
 */
public class GeneroListView extends ListView {

	public GeneroListView(Context context) {
		super(context);
	}
}
