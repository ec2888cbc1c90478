package com.torberex.gma.core.graphics;

import android.content.Context;

import com.mikepenz.iconics.IconicsDrawable;

/**
 * The icon drawable of the app's widgets (an iconics font icon), at the action bar's icon size so
 * that a view wrapping it shows it.
 */
public class GeneroIconicsDrawable extends IconicsDrawable
{
  public GeneroIconicsDrawable(Context context)
  {
    super(context);
    actionBar();
  }
}
