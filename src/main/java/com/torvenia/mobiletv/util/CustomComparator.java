/*
 * Orders strings with String.compareTo, which compares UTF-16 code units one by one. A null
 * argument throws NullPointerException.
 */
package com.torvenia.mobiletv.util;

import java.util.Comparator;

class CustomComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
        return compareStrings(o1, o2);
    }

    public int compareStrings(String s1, String s2) {
        return s1.compareTo(s2);
    }

}
