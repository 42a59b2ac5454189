// Stand-in for the Hyphenate chat SDK's text formatting helper.
package com.hyphenate.util;

import java.util.Locale;

public class TextFormater {
    /** A byte count as B, KB, MB or GB (e.g. 1536 -> "1.50KB"). */
    public static String getDataSize(long size) {
        if (size < 1024) return size + "B";
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
