/*
 * Checks the folder layout that Path's static helpers compute and create in the app's data
 * directory, cache directory and external cache directory, running under Robolectric. The first
 * test walks one lifecycle in order. It checks the built paths, then the static cache folders,
 * then the per-connection folders under connections/<id> being created and deleted, then the about
 * folder, and last the public apps folder with its placeholder file. The other two tests cover an
 * apps folder that already exists and a context with no external storage.
 */
package com.torberex.gma.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PathTest
{
  private final Context mContext = RuntimeEnvironment.getApplication();

  /**
   * A missing path and a regular file both give false, so each assertion proves the folder exists
   * and is a directory.
   */
  private static boolean isDir(String path)
  {
    return new File(path).isDirectory();
  }

  @Test
  public void foldersAreBuiltCreatedAndDeleted()
  {
    String cache = mContext.getCacheDir().getAbsolutePath();
    String externalCache = mContext.getExternalCacheDir().getAbsolutePath();
    assertEquals(mContext.getApplicationInfo().dataDir + "/fgldir", Path.getPrivateFglDirPath(mContext));
    assertEquals(cache + "/connections/42/vm_logs", Path.getPrivateAppVMLogsCachePath(mContext, 42));

    Path.createStaticCacheFolders(mContext);
    for (String name : new String[] { "dumps", "logcat_logs", "http", "tmp" })
      assertTrue(name, isDir(cache + "/" + name));
    assertTrue(isDir(externalCache + "/appdata"));

    // Connection 42 gets folders under connections/42 in both the private cache and the external
    // cache.
    Path.createApplicationCacheFolders(mContext, 42);
    Path.createVMLogsCacheFolder(mContext, 42);
    assertTrue(isDir(cache + "/connections/42/tmp"));
    assertTrue(isDir(cache + "/connections/42/vm_logs"));
    assertTrue(isDir(externalCache + "/connections/42/vcard"));
    Path.deleteApplicationCacheFolders(mContext, 42);
    assertFalse(new File(cache + "/connections/42").exists());
    assertFalse(new File(externalCache + "/connections/42").exists());
    // Deleting removes only the connection's own folder, and the shared connections parent stays
    // for other ids.
    assertTrue(isDir(cache + "/connections"));

    Path.createAboutCacheFolder(mContext);
    assertTrue(isDir(externalCache + "/about"));
    Path.deleteAboutCacheFolder(mContext);
    assertFalse(new File(externalCache + "/about").exists());

    Path.createStaticFolders(mContext);
    // The placeholder must be a regular file inside the public apps folder, not a directory.
    File placeHolder = new File(Path.getPublicAppsPath(), "Place any Genero executable here");
    assertTrue(placeHolder.isFile());
  }

  @Test
  public void anExistingPublicAppsFolderIsLeftAsItIs()
  {
    File apps = new File(Path.getPublicAppsPath());
    // mkdirs returns true only when it made the folder, so this also proves the folder did not
    // exist before the test.
    assertTrue(apps.mkdirs());

    Path.createStaticFolders(mContext);

    // No entries means createStaticFolders left an existing folder untouched and added no
    // placeholder.
    assertEquals(0, apps.list().length);
  }

  @Test
  public void withoutExternalStorageOnlyThePrivateFoldersAreMade()
  {
    // Returning null from getExternalCacheDir acts like a device without external storage. The
    // calls below must still succeed and still build the private half.
    Context noExternal = new ContextWrapper(mContext)
    {
      @Override
      public File getExternalCacheDir()
      {
        return null;
      }
    };
    Path.createStaticCacheFolders(noExternal);
    Path.createApplicationCacheFolders(noExternal, 7);
    assertTrue(isDir(mContext.getCacheDir() + "/connections/7/tmp"));
    Path.deleteApplicationCacheFolders(noExternal, 7);
    assertFalse(new File(mContext.getCacheDir() + "/connections/7").exists());
  }
}
