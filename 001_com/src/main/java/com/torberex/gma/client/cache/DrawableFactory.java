/*
 * Loads images for node controllers on one daemon background thread and hands each result to its
 * requester on the main thread, with how it was loaded. A request is made with build, given a uri
 * and an optional size, and started with fire; requests run one after another in fire order. The
 * uri picks the source: http and https are opened directly, other schemes go through UriHelper,
 * and a name without scheme is first looked up as an app drawable, then asked from the DVM through
 * the resource cache. A failure gives a null drawable, but the callback still runs.
 */
package com.torberex.gma.client.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.IDrawableRequester;
import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ActivityHelper;
import com.torberex.gma.core.helpers.UriHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images away from the main thread and hands them to their requester on the main thread
 * (null when the image cannot be had). An image is an http(s) address, a file or content uri, the
 * name of a drawable of the app, or else a resource of the program, asked from the DVM.
 */
public class DrawableFactory {

	/**
	 * Reported with each result; it stays null when opening the source failed before a branch set
	 * it, and is DVM even when the program had no such resource.
	 */
	public enum LoadedBy {
		NETWORK,
		FILE,
		RESOURCE,
		DVM
	}

	/**
	 * Tried in this order after the bare name for DVM resources, and also passed to UriHelper for
	 * file and content paths.
	 */
	private static final String[] EXTENSIONS = { ".png", ".jpg", ".gif" };

	private final Application mApplication;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One thread decodes images one at a time, in the order fire was called.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			// Loading images does not keep the process alive.
			Thread thread = new Thread(runnable, "DrawableFactory");
			thread.setDaemon(true);
			return thread;
		}
	});

	public DrawableFactory(Application application) {
		Log.v("public DrawableFactory(application='", application, "')");

		mApplication = application;
	}

	public Builder build(IDrawableRequester requester, AbstractNode node) {
		return new Builder(requester, node);
	}

	public class Builder {

		private final IDrawableRequester mRequester;
		private final AbstractNode mNode;
		private Uri mUri;
		private float mWidth;
		private float mHeight;

		Builder(IDrawableRequester requester, AbstractNode node) {
			mRequester = requester;
			mNode = node;
		}

		public Builder setUri(Uri uri) {
			mUri = uri;
			return this;
		}

		/**
		 * In pixels; the image keeps its own size when width or height is not above 0.
		 */
		public Builder setWidth(float width) {
			mWidth = width;
			return this;
		}

		public Builder setHeight(float height) {
			mHeight = height;
			return this;
		}

		public void fire() {
			Log.v("public void fire() uri='", mUri, "', node='", mNode, "'");

			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					Drawable drawable = null;
					LoadedBy loadedBy = null;

					try {
						Context context = mApplication.getActivity();
						String path = mUri.toString();
						String scheme = mUri.getScheme();
						InputStream inputStream = null;

						if ("http".equals(scheme) || "https".equals(scheme)) {
							inputStream = new URL(path).openStream();
							loadedBy = LoadedBy.NETWORK;
						} else if (scheme != null) {
							// File uris pass only their path part; other schemes pass the whole
							// uri text.
							inputStream = UriHelper.getInputStreamFromPath(context, "file".equals(scheme) ? mUri.getPath() : path, EXTENSIONS);
							loadedBy = LoadedBy.FILE;
						} else {
							// Only the last extension is cut before the drawable lookup:
							// "logo.png" looks up "logo", "a.tar.gz" looks up "a.tar".
							int id = ActivityHelper.getIdentifier(context, path.replaceFirst("\\.[^.]*$", ""), "drawable");

							// An id of 0 means no such drawable; a drawable of the app wins over a
							// program resource of the same name.
							if (id != 0) {
								drawable = ActivityHelper.getDrawable(context, id);
								loadedBy = LoadedBy.RESOURCE;
							} else {
								inputStream = askDvm(path);
								loadedBy = LoadedBy.DVM;
							}
						}

						// The drawable branch leaves the stream null, so decoding is skipped for
						// it.
						if (inputStream != null) {
							Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
							inputStream.close();

							// Undecodable data gives a null bitmap, and the requester then gets a
							// null drawable.
							if (bitmap != null) {
								// Both sizes must be above 0 to scale: width 100 with height 0
								// keeps the decoded size. The int cast truncates, so 99.7 becomes
								// 99.
								if (mWidth > 0 && mHeight > 0) {
									bitmap = Bitmap.createScaledBitmap(bitmap, (int) mWidth, (int) mHeight, true);
								}

								drawable = new BitmapDrawable(context.getResources(), bitmap);
							}
						}
					} catch (Exception exception) {
						Log.d("[CLIENT][CACHE] Image not loaded: ", mUri, " ", exception);
					}

					// Copied into finals so the main-thread runnable can capture them.
					final Drawable result = drawable;
					final LoadedBy resultLoadedBy = loadedBy;

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the main thread, so the requester may change views; it is
							// called even when loading failed.
							mRequester.onDrawableRetrieved(result, resultLoadedBy);
						}
					});
				}
			});
		}

		/**
		 * The program's resource of that name, or of that name with a usual image extension.
		 */
		private InputStream askDvm(String name) {
			// The resource cache is tied to the current connection, so the fetch below uses that
			// same connection.
			AbstractCacheManager cacheManager = mApplication.getResourcesCacheManager();

			if (cacheManager != null) {
				AbstractCacheManager.Response response = cacheManager.askForResource(mApplication.getActivity().getDvmConnection(), name);

				// For "icon" not yet cached, "icon", "icon.png", "icon.jpg" and "icon.gif" are
				// tried in turn, stopping at the first hit; each miss may cost a fetch.
				for (int i = 0; !response.isOK() && i < EXTENSIONS.length; i++) {
					response = cacheManager.askForResource(mApplication.getActivity().getDvmConnection(), name + EXTENSIONS[i]);
				}

				if (response.isOK()) {
					// The caller in fire decodes and closes this stream.
					return response.getInputStream();
				}
			}

			return null;
		}
	}
}
