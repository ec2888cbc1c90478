package com.torberex.gma.core.helpers;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.List;
import java.util.Map;

/**
 * URLs and HTTP headers.
 */
public class NetHelper {

    /**
     * @return the MIME type of the URL's file extension, null when unknown
     */
    public static String getMimeTypeFromUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * @return the headers as "Name: v1, v2; Name2: v3" (the status line has no name)
     */
    public static String formatHeaders(Map<String, List<String>> headers) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (result.length() > 0) {
                result.append("; ");
            }
            if (header.getKey() != null) {
                result.append(header.getKey()).append(": ");
            }
            result.append(TextUtils.join(", ", header.getValue()));
        }
        return result.toString();
    }
}
