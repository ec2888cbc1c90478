// Stand-in for the device's media scanner (Robolectric test shadow of MediaScannerConnection): each
// existing file is "indexed" and the listener gets its URI (a file URI, as no media store runs here);
// a missing file gets a null URI, as the scanner answers for a file it cannot index.
package com.torberex.stubs.shadows;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            File file = new File(path);
            if (callback != null) {
                callback.onScanCompleted(path, file.exists() ? Uri.fromFile(file) : null);
            }
        }
    }
}
