/*
 * Builds a query-style "name=value&..." text from ordered parameters and digests it with
 * PasswordEncoder. Separately, turns elapsed-time text into whole minutes.
 */
package com.mp.sharedandroid.util;

import com.mp.shared.util.PasswordEncoder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signs the reading-level service's parameters.
 */
public class SignUtils {

    /** The digest of "name=value" pairs joined by "&", in the map's order. */
    public static String signParams(LinkedHashMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Keys and values go in unescaped and in insertion order, so {a=1, b=2} signs
            // "a=1&b=2", and changing the order changes the digest.
            text.append(param.getKey()).append('=').append(param.getValue());
        }
        return PasswordEncoder.encode(text.toString());
    }

    /** Whole minutes of an elapsed time written "MM:SS" or "H:MM:SS"; 0 when there is none. */
    public static int parseMinutes(String duration) {
        if (duration == null || duration.trim().isEmpty()) {
            return 0;
        }
        String[] parts = duration.trim().split(":");
        try {
            // Example: "1:05:30" gives 1 * 60 + 5 = 65 and "12:40" gives 12; seconds are dropped,
            // and any other shape or a non-number gives 0.
            if (parts.length == 3) {
                return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
            }
            return parts.length == 2 ? Integer.parseInt(parts[0]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
