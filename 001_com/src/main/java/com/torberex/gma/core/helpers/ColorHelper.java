package com.torberex.gma.core.helpers;

import java.util.regex.Pattern;

/**
 * Color strings.
 */
public class ColorHelper {

    private static final Pattern HEX_COLOR = Pattern.compile("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");

    /**
     * @return true for "#RRGGBB" and "#AARRGGBB", the forms android.graphics.Color.parseColor reads
     */
    public static boolean isHexColor(String color) {
        return color != null && HEX_COLOR.matcher(color).matches();
    }
}
