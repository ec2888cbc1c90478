/*
 * Builds absolute path strings for the app's private data and cache areas and its external storage
 * areas. Each path is a fixed name joined to a parent with File.separatorChar, and the getters do
 * no I/O. The create and delete methods pass those paths to FileHelper and log each result; none
 * of them returns a status to the caller. Per-connection folders are keyed by dvmConnectionId
 * under a connections directory, in both the private cache and the external cache. Paths under the
 * external cache dir are touched only after doesExternalCacheDirExists passes, because those
 * getters read getExternalCacheDir() without a null check.
 */
package com.torberex.gma.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;

import java.io.File;
import java.io.IOException;

public class Path
{
	public static String getPrivateRootPath(Context context)
	{
		// Root of the private tree, taken from the application info's data directory.
		return context.getApplicationInfo().dataDir;
	}

	public static String getPrivateAppsPath(Context context)
	{
		return getPrivateRootPath(context) + File.separatorChar + "InternalGeneroApps";
	}

	public static String getPrivateFglDirPath(Context context)
	{
		return getPrivateRootPath(context) + File.separatorChar + "fgldir";
	}

	/**
	 * Four levels below the data directory: dataDir/fgldir/web_utilities/gbc/gbc.
	 */
	public static String getPrivateFglURPath(Context context)
	{
		return getPrivateFglDirPath(context) + File.separatorChar +
				"web_utilities" + File.separatorChar +
				"gbc" + File.separatorChar +
				"gbc";
	}

	public static String getPrivateCachePath(Context context)
	{
		// Root of every private cache path below; it comes from the Context's cache directory.
		return context.getCacheDir().getAbsolutePath();
	}

	public static String getPrivateRootDumpsPath(Context context)
	{
		return getPrivateCachePath(context) + File.separatorChar + "dumps";
	}

	public static String getPrivateLogcatLogsPath(Context context)
	{
		return getPrivateCachePath(context) + File.separatorChar + "logcat_logs";
	}

	public static String getPrivateCustomURPath(Context context)
	{
		return getPrivateRootPath(context) + File.separatorChar + "ur";
	}

	public static String getPrivateCustomURRuntimePath(Context context)
	{
		return getPrivateCustomURPath(context) + File.separatorChar + "custom_runtime";
	}

	public static String getPrivateCacheConnectionsPath(Context context)
	{
		return getPrivateCachePath(context) + File.separatorChar + "connections";
	}

	public static String getPrivateCacheTmpPath(Context context)
	{
		return getPrivateCachePath(context) + File.separatorChar + "tmp";
	}

	public static String getPrivateHttpCachePath(Context context)
	{
		return getPrivateCachePath(context) + File.separatorChar + "http";
	}

	public static String getPrivateFglResourcesCachePath(Context context)
	{
		return getPrivateCachePath(context) + File.separatorChar + "fgl_resources";
	}

	/**
	 * With dvmConnectionId 42 this gives cacheDir/connections/42. The http_tmp, vm_logs and tmp
	 * folders of that connection sit directly below it.
	 */
	public static String getPrivateAppCacheRootPath(Context context, long dvmConnectionId)
	{
		return getPrivateCacheConnectionsPath(context) + File.separatorChar + dvmConnectionId;
	}

	public static String getPrivateAppHttpTempCachePath(Context context, long dvmConnectionId)
	{
		return getPrivateAppCacheRootPath(context, dvmConnectionId) + File.separatorChar + "http_tmp";
	}

	public static String getPrivateAppVMLogsCachePath(Context context, long dvmConnectionId)
	{
		return getPrivateAppCacheRootPath(context, dvmConnectionId) + File.separatorChar + "vm_logs";
	}

	public static String getPrivateAppTempCachePath(Context context, long dvmConnectionId)
	{
		return getPrivateAppCacheRootPath(context, dvmConnectionId) + File.separatorChar + "tmp";
	}

	public static boolean doesExternalCacheDirExists(Context context)
	{
		Log.v("public boolean doesExternalCacheDirExists(context='", context, "')");
		// getExternalCacheDir can return null when shared storage is unavailable, so a null
		// directory counts as not existing. The method is called twice, so each result is fetched
		// separately.
		return ((context.getExternalCacheDir() != null) && context.getExternalCacheDir().exists());
	}

	/**
	 * Throws if getExternalCacheDir returns null, so callers here check doesExternalCacheDirExists
	 * first. It mirrors the private layout: externalCacheDir/connections/id.
	 */
	public static String getPublicCacheRootPath(Context context, long dvmConnectionId)
	{
		return context.getExternalCacheDir().getAbsolutePath() + File.separatorChar + "connections" + File.separatorChar + dvmConnectionId;
	}

	public static String getPublicVCardCachePath(Context context, long dvmConnectionId)
	{
		return getPublicCacheRootPath(context, dvmConnectionId) + File.separatorChar + "vcard";
	}

	public static String getPublicCacheRootPath(Context context)
	{
		// Same null precondition as the per-connection overload. The about and appdata folders
		// hang directly below this root.
		return context.getExternalCacheDir().getAbsolutePath();
	}

	public static String getPublicAboutCachePath(Context context)
	{
		return getPublicCacheRootPath(context) + File.separatorChar + "about";
	}

	public static String getPublicAppdataCachePath(Context context)
	{
		return getPublicCacheRootPath(context) + File.separatorChar + "appdata";
	}

	public static String getPublicRootPath()
	{
		// Not tied to a Context; it resolves the device-wide external storage root.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getPublicRootPath(String type)
	{
		return Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
	}

	public static String getPublicAppsPath()
	{
		return getPublicRootPath() + File.separatorChar + "GeneroApps";
	}

	public static void createStaticFolders(final Context context)
	{
		Log.v("public void createStaticFolders(context='", context, "')");
		// Acts only when the folder is missing. An existing folder, with or without the
		// placeholder file, is left untouched.
		File folder = new File(Path.getPublicAppsPath());

		if (folder.exists() == false)
		{
			boolean creation = FileHelper.createFolder(folder);
			Log.d("[CORE] Try to create public Genero applications folder: ", folder.getAbsolutePath(), " > ", creation);
			if (creation)
			{
				// The placeholder is attempted only right after this call created the folder.
				File placeHolder = new File(folder, "Place any Genero executable here");

				if (placeHolder.exists() == false)
				{
					try
					{
						creation = placeHolder.createNewFile();
						if (creation)
						{
							Log.d("[CORE] Try to create placeholder text file: ", placeHolder.getAbsolutePath(), " > ", creation);
							// Registers the new file with the media scanner as text/plain; the
							// completion listener only logs.
							MediaScannerConnection.scanFile(context,
									new String[] {
											placeHolder.getAbsolutePath()
									},
									new String[] {
											"text/plain"
									}, new MediaScannerConnection.OnScanCompletedListener()
									{
										@Override
										public void onScanCompleted(String path, Uri uri)
										{
											Log.v("public void onScanCompleted(path='", path, "', uri='", uri, "')");
											Log.e("[CORE] Scan completed ", path);
										}
									});
						}
						else
						{
							Log.e("[CORE] Couldn't create file ", placeHolder.getAbsolutePath());
						}
					}
					catch (IOException e)
					{
						Log.e("[CORE] Unable to create the placeholder text", e);
					}
				}
			}
			else
			{
				Log.e("[CORE] Unable to create folder ", folder);
			}
		}
	}

	public static void createVMLogsCacheFolder(final Context context, final long dvmConnectionId)
	{
		Log.v("public void createVMLogsCacheFolder(context='", context, "', dvmConnectionId='", dvmConnectionId, "')");
		// The per-connection root is created before its vm_logs child, and each result is logged
		// independently.
		boolean creation = FileHelper.createFolder(getPrivateAppCacheRootPath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", getPrivateAppCacheRootPath(context, dvmConnectionId), " > ", creation);

		creation = FileHelper.createFolder(getPrivateAppVMLogsCachePath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", getPrivateAppVMLogsCachePath(context, dvmConnectionId), " > ", creation);
	}

	public static void createStaticCacheFolders(final Context context)
	{
		Log.v("public void createStaticCacheFolders(context='", context, "')");
		// Four private cache folders are created, each attempted regardless of whether the
		// previous one succeeded.
		boolean creation = FileHelper.createFolder(getPrivateRootDumpsPath(context));
		Log.d("[CORE] Try to create cache folder: ", getPrivateRootDumpsPath(context), " > ", creation);

		creation = FileHelper.createFolder(getPrivateLogcatLogsPath(context));
		Log.d("[CORE] Try to create cache folder: ", getPrivateLogcatLogsPath(context), " > ", creation);

		creation = FileHelper.createFolder(getPrivateHttpCachePath(context));
		Log.d("[CORE] Try to create cache folder: ", getPrivateHttpCachePath(context), " > ", creation);

		creation = FileHelper.createFolder(getPrivateCacheTmpPath(context));
		Log.d("[CORE] Try to create cache folder: ", getPrivateCacheTmpPath(context), " > ", creation);

		// Unlike the entries above, this folder lives under the external cache dir, if there is one.
		if (doesExternalCacheDirExists(context))
		{
			creation = FileHelper.createFolder(getPublicAppdataCachePath(context));
			Log.d("[CORE] Try to create cache folder: ", getPublicAppdataCachePath(context), " > ", creation);
		}
	}

	public static void createApplicationCacheFolders(final Context context, final long dvmConnectionId)
	{
		Log.v("public void createApplicationCacheFolders(context='", context, "', dvmConnectionId='", dvmConnectionId, "')");
		// The private root is created before its tmp child. On external storage, the connection
		// root is likewise created before vcard.
		boolean creation = FileHelper.createFolder(getPrivateAppCacheRootPath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", getPrivateAppCacheRootPath(context, dvmConnectionId), " > ", creation);

		creation = FileHelper.createFolder(getPrivateAppTempCachePath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", getPrivateAppTempCachePath(context, dvmConnectionId), " > ", creation);

		// The public per-connection folders sit under the external cache dir, if there is one, with
		// vcard below the root.
		if (doesExternalCacheDirExists(context))
		{
			creation = FileHelper.createFolder(getPublicCacheRootPath(context, dvmConnectionId));
			Log.d("[CORE] Try to create cache folder: ", getPublicCacheRootPath(context, dvmConnectionId), " > ", creation);

			creation = FileHelper.createFolder(getPublicVCardCachePath(context, dvmConnectionId));
			Log.d("[CORE] Try to create cache folder: ", getPublicVCardCachePath(context, dvmConnectionId), " > ", creation);
		}
	}

	public static void deleteApplicationCacheFolders(final Context context, final long dvmConnectionId)
	{
		Log.v("public void deleteApplicationCacheFolders(context='", context, "', dvmConnectionId='", dvmConnectionId, "')");
		// Deletes the per-connection root, which the create methods use as the parent of every
		// per-connection folder. The external copy is removed only if the external cache dir
		// exists.
		boolean deletion = FileHelper.delete(getPrivateAppCacheRootPath(context, dvmConnectionId));
		Log.d("[CORE] Try to delete cache folder: ", getPrivateAppCacheRootPath(context, dvmConnectionId), " > ", deletion);

		if (doesExternalCacheDirExists(context))
		{
			deletion = FileHelper.delete(getPublicCacheRootPath(context, dvmConnectionId));
			Log.d("[CORE] Try to delete cache folder: ", getPublicCacheRootPath(context, dvmConnectionId), " > ", deletion);
		}
	}

	public static void createURCacheFolders(Context context, long dvmConnectionId)
	{
		Log.v("public void createURCacheFolders(context='", context, "', dvmConnectionId='", dvmConnectionId, "')");
		// Creates only the per-connection root, without the tmp, vm_logs or external folders.
		boolean creation = FileHelper.createFolder(getPrivateAppCacheRootPath(context, dvmConnectionId));
		Log.d("[CORE] Try to create cache folder: ", getPrivateAppCacheRootPath(context, dvmConnectionId), " > ", creation);
	}

	public static void createAboutCacheFolder(final Context context)
	{
		Log.v("public void createAboutCacheFolder(context='", context, "')");
		if (doesExternalCacheDirExists(context))
		{
			// The about folder exists only on external storage, so nothing is created when the
			// external cache dir is unavailable.
			boolean creation = FileHelper.createFolder(getPublicAboutCachePath(context));
			Log.d("[CORE] Try to create cache folder: ", getPublicAboutCachePath(context), " > ", creation);
		}
	}

	public static void deleteAboutCacheFolder(final Context context)
	{
		Log.v("public void deleteAboutCacheFolder(context='", context, "')");
		if (doesExternalCacheDirExists(context))
		{
			// Removes the about folder under the same external-cache guard used when creating it.
			boolean deletion = FileHelper.delete(getPublicAboutCachePath(context));
			Log.d("[CORE] Try to delete cache folder: ", getPublicAboutCachePath(context), " > ", deletion);
		}
	}
}
