package com.torberex.gma.client.cache;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;
import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Answers resources from a cache folder; a resource not cached yet is fetched once (see
 * fetchResource), stored under a file named after it, then answered from there.
 */
public abstract class AbstractCacheManager {

    private final File mCacheFolder;

    public AbstractCacheManager(String cacheFolderPath) {
        mCacheFolder = new File(cacheFolderPath);
    }

    /** @return the resource's stream, or a response that is not OK when it cannot be had. */
    public Response askForResource(AbstractDvmConnection connection, String name) {
        Log.v("public Response askForResource(connection='", connection, "', name='", name, "')");
        File file = new File(mCacheFolder, name.replaceAll("[^A-Za-z0-9._-]", "_"));
        try {
            if (!file.exists()) {
                mCacheFolder.mkdirs();
                File tmpFile = File.createTempFile("fetch", ".tmp", mCacheFolder);
                try (InputStream inputStream = fetchResource(connection, name);
                     OutputStream outputStream = new FileOutputStream(tmpFile)) {
                    FileHelper.copy(inputStream, outputStream);
                } catch (IOException exception) {
                    tmpFile.delete();
                    throw exception;
                }
                tmpFile.renameTo(file);
                Log.d("[CLIENT][CACHE] Cached ", name);
            }
            return new Response(new FileInputStream(file));
        } catch (IOException exception) {
            Log.d("[CLIENT][CACHE] Resource not available: ", name, " ", exception);
            return new Response(null);
        }
    }

    /** Fetches a resource from its origin. */
    protected abstract InputStream fetchResource(AbstractDvmConnection connection, String name) throws IOException;

    public static class Response {

        private final InputStream mInputStream;

        Response(InputStream inputStream) {
            mInputStream = inputStream;
        }

        public boolean isOK() {
            return mInputStream != null;
        }

        public InputStream getInputStream() {
            return mInputStream;
        }
    }
}
