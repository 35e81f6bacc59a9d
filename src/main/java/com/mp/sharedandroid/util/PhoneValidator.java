/*
 * Matches the whole trimmed text, so " 13812345678 " passes, while a twelfth digit, a "+86" prefix
 * or a second digit of 2 fails.
 */
package com.mp.sharedandroid.util;

import java.util.regex.Pattern;

/**
 * Checks mainland mobile numbers: eleven digits starting with 1 and a digit from 3 to 9.
 */
public class PhoneValidator {
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    public static boolean isValidPhone(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }
}
