package com.valtavex.utils;

/**
 * Small helpers shared by the app's classes.
 */
public class Utils {

    /**
     * Returns the number in the text, or 0 when the text is null, empty or not a number.
     */
    public static long getLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
