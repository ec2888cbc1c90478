package com.torberex.gma.core.helpers;

import java.util.Arrays;

/**
 * Lists and arrays.
 */
public class ListHelper {

    /**
     * @return the elements as "[a, b]"
     */
    public static String formatToString(Object[] array) {
        return Arrays.toString(array);
    }
}
