/*
 * Static helpers for null-tolerant equality checks, emptiness checks, validating every element of
 * a list, and turning a digit string into a byte array.
 */
package com.mp.shared.common;

import java.util.List;

public final class Utils {

    public static byte[] byteArrayFromStr(String str, int radix) {

        byte[] results = null;

        if (str != null) {
            results = new byte[str.length()];
            for (int i = 0; i < results.length; i++) {
                // Each character becomes one byte holding its digit value in the given radix, and
                // a character that is not a digit in that radix becomes -1. For example, "1f" with
                // radix 16 gives {1, 15}. A null string returns null, not an empty array.
                results[i] = (byte)Character.digit(str.charAt(i), radix);
            }
        }

        return results;
    }

    public static boolean equals(Object lhs, Object rhs) {
        // True when both references are the same, including both null. Otherwise the result comes
        // from lhs.equals, so a null lhs with a non-null rhs gives false.
        return lhs == rhs || (lhs != null && lhs.equals(rhs));
    }

    public static <T extends IsEqual> boolean isEqual(T lhs, T rhs) {
        return lhs == rhs || (lhs != null && lhs.isEqual(rhs));
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static <T extends IsValid> boolean isValid(List<T> list) {

        boolean valid = false;

        // A null or empty list counts as invalid. Otherwise the loop stops at the first element
        // whose isValid is false, and a null element throws NullPointerException.
        if (list != null && list.size() != 0) {
            valid = true;
            for (T data : list) {
                if (! data.isValid()) {
                    valid = false;
                    break;
                }
            }
        }

        return valid;
    }
}
