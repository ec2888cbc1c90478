package com.torberex.gma.client;

import android.os.Bundle;

import com.torberex.gma.core.android.Log;

/**
 * Native rendering: shows the UserInterface node's view, built by the controllers.
 */
public class MainActivity extends AbstractClientActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Log.v("protected void onCreate(savedInstanceState='", savedInstanceState, "')");
    super.onCreate(savedInstanceState);
    bootstrapInteractivity();
  }
}
