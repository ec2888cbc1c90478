package com.torberex.gma.core.helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * An helper class to handle Uri manipulation
 */
public class UriHelper {


    /**
     *
     * Obtains Uri from Uri string suppressing queries from it.
     *
     * @param contentPathBase the uri string to use to obtain the uri
     *
     * @return the uri without any query
     */
    public static Uri getUriFromContentPathWithoutQueryString(String contentPathBase){
        Uri base = Uri.parse(contentPathBase);
        if(base.getQuery() != null){
            Uri.Builder b = base.buildUpon();
            b.clearQuery();
            base = b.build();
        }
        return base;
    }

    /**
     * Obtains the mimeType of the Uri
     *
     * @param uri The uri
     *
     * @return The mimeType or null if not found
     */
    public static String getMimeType(Uri uri) {
        String result = null;

        String filepath = uri.toString();
        int index = filepath.lastIndexOf(".");

        if (index != -1) {
            String extension = filepath.substring(index + 1);
            result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return result;
    }

    /**
     * Get extension of a URI. Used for Content URI
     *
     * @param context the application context
     * @param uri the Uri
     * @return the extension or null if not found
     */
    public static String getExtension(Context context, Uri uri) {
        // For content URIs the extension comes from the resolver's MIME type, e.g. "image/jpeg"
        // gives "jpg". Any other scheme, or none, is treated as a file path.
        if (uri.getScheme() != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = context.getContentResolver().getType(uri);
            return mime.getExtensionFromMimeType(mimeType);
        }
        else {
            // Only the path part is kept, so the extension lookup sees a plain file URL.
            String uriString= Uri.fromFile(new File(uri.getPath())).toString();
            return MimeTypeMap.getFileExtensionFromUrl(uriString);
        }
    }

    /**
     * Gets unresolved file path from and {@link Uri}
     * @param uri the {@link Uri} to resolve
     * @param selection The selection Arguments
     * @param selectionArgs The selection Arguments
     *
     * @return The Path to the File
     */
    private static String getURPathFromStore(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Returns the "_data" value of the first row, or null when there is no cursor or no row.
        // The cursor is closed on every exit, including exceptions.
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {MediaStore.Images.Media.DATA};
        try {
            //Content or Media document
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the provider has no "_data" column.
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Gets actual file path from an {@link Uri}
     *
     * @param uri the {@link Uri}
     *
     * @return The Path to the File
     */
    public static String getURFilePath(Context context, Uri uri) {
        String path = uri.toString();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form "type:rest"; for example, "primary:Download/a.pdf" gives
            // type "primary" and path "Download/a.pdf".
            String[] split = docId.split(":");
            String type = split[0];
            if (isExternalStorageDocument(uri)) {
                // Only the primary volume is mapped to a path. Other volumes fall through to the
                // direct store query below.
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            // DownloadsProvider
            else if (isDownloadsDocument(uri)) {
                // Newer systems give "raw:" ids that hold the path itself, or prefixed ids such as
                // "msf:12" that are queried directly below; only a numeric id is a public download.
                if ("raw".equals(type)) {
                    return docId.substring("raw:".length());
                } else if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getURPathFromStore(context, contentUri, null, null);
                }
            }
            // MediaProvider
            else if (isMediaDocument(uri)) {
                // A media type other than image, video or audio keeps the document URI itself,
                // still filtered by _id.
                Uri contentUri = uri;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The row id is the part after the colon; for example, "image:42" selects _id 42
                // in the Images table.
                String selection = "_id=?";
                String[] selectionArgs = new String[]{
                        split[1]
                };
                return getURPathFromStore(context, contentUri, selection, selectionArgs);
            }
            // Other document providers are queried directly
            return getURPathFromStore(context, uri, null, null);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getURPathFromStore(context, uri, null, null);
        } else if (path.startsWith("file://")) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Is this an external storage document?
     * @param uri The {@link Uri} to search in.
     * @return Whether the {@link Uri} authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Is this a download document?
     * @param uri The {@link Uri} to search in.
     * @return Whether the {@link Uri} authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Is this an media document?
     * @param uri The {@link Uri} to search in.
     * @return Whether the {@link Uri} authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Gets the file name from an {@link Uri}
     *
     * @param uri the Content {@link Uri}
     *
     * @return the file name or null if not found
     */
    public static String getFileName(Context context, Uri uri) {
        // Content URIs take DISPLAY_NAME from the first row; file URIs take the last path segment.
        // Other schemes and empty cursors give null.
        File f = new File(uri.toString());

        String result = null;
        String uriString = uri.toString();
        if (uriString.startsWith(ContentResolver.SCHEME_CONTENT + "://")) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uriString.startsWith("file://")) {
            result = f.getName();
        }
        return result;
    }

    /**
     * Gets a file input stream from a given filename path
     *
     * @param context the current Context
     * @param filePath the filepath to query for
     *
     * @return a FileInputStream to filePath or null if not found
     *
     * @throws FileNotFoundException
     */
    public static InputStream getInputStreamFromPath(Context context, String filePath, String[] extensions) throws FileNotFoundException {
        // Tries the exact path first, then each suffix appended verbatim in array order, and the
        // first existing file wins. For example, "/data/img" with ".png" tries "/data/img.png".
        // The caller closes the returned stream.
        InputStream inputStream = null;

        File file = new File(filePath);
        if (!file.exists()) {
            for (String extension : extensions) {
                String filePathWithExt = filePath + extension;
                File newFile = new File(filePathWithExt);
                if (newFile.exists()) {
                    inputStream = new FileInputStream(filePathWithExt);
                    break;
                }
            }
        } else {
            inputStream = new FileInputStream(filePath);
        }

        // Falls back to the resolver only for content URIs. Any other string that matched no file
        // returns null.
        if (inputStream == null) {
            Uri uri = Uri.parse(filePath);
            if (uri.getScheme() != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                Uri.Builder builder = uri.buildUpon();
                // Keeps the path and drops the query before the content is opened.
                builder.path(uri.getPath());
                builder.clearQuery();
                inputStream = context.getContentResolver().openInputStream(builder.build());
            }
        }
        return inputStream;
    }
}
