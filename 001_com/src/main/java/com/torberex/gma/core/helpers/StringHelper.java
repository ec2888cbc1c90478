package com.torberex.gma.core.helpers;

import android.os.Build;
import android.text.Html;

/**
 * Strings.
 */
public class StringHelper {

    /**
     * Escapes backslashes and double quotes with a backslash, for a quoted value sent to the DVM.
     */
    public static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * @return the styled text of an HTML string
     */
    public static CharSequence toHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
