package com.torberex.gma.client.controllers;

import android.graphics.drawable.Drawable;

import com.torberex.gma.client.cache.DrawableFactory;

/**
 * Receives, on the main thread, the image asked from the DrawableFactory (null when not found).
 */
public interface IDrawableRequester {

	void onDrawableRetrieved(Drawable drawable, DrawableFactory.LoadedBy loadedBy);
}
