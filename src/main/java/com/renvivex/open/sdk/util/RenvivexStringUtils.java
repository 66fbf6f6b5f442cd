package com.renvivex.open.sdk.util;

import java.util.Set;
import java.util.TreeSet;

public abstract class RenvivexStringUtils {

    private RenvivexStringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The values sorted and joined by the separator, e.g. {b, a} with "," gives "a,b".
     */
    public static String setJoin(Set<String> values, String separator) {
        // The TreeSet sorts and drops duplicates. A null element throws.
        return String.join(separator, new TreeSet<>(values));
    }
}
