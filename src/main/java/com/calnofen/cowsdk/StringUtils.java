/*
 * Holds a null-or-empty test and a list joiner; the separator goes only between items, so ["a",
 * "b"] with "," gives "a,b" and an empty list gives "".
 */
package com.calnofen.cowsdk;

import java.util.List;

public class StringUtils {
    static public boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A null list gives "".
     */
    static public String join(List<String> list, String separator) {
        if (list == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
