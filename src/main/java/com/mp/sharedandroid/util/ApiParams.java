/*
 * Builds the registration body of the account service.
 */
package com.mp.sharedandroid.util;

import com.mp.shared.util.PasswordEncoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of the account (pep) services.
 */
public class ApiParams {

    /** The "uex" check value of a phone number: its digest in upper case. */
    public static String encryptAndUpper(String phone) {
        // The upper-case form of the number's 32-character MD5 hex.
        return PasswordEncoder.encode(phone).toUpperCase();
    }

    /** The body of a registration. */
    public static Map<String, Object> buildParams(String phone, String password, String code) {
        // A HashMap, so the order of keys in the sent body is unspecified.
        Map<String, Object> params = new HashMap<>();
        params.put("account", phone);
        // The password is put as given; no hashing happens here.
        params.put("pwd", password);
        params.put("verify", code);
        // Derived from the phone number alone, so the same number always gives the same value.
        params.put("uex", encryptAndUpper(phone));
        return params;
    }
}
