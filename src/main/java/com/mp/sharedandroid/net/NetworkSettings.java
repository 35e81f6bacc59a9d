/*
 * Process-wide static settings that decide where requests are sent. resolve reads baseUrl on every
 * call, so a change takes effect for the next URL resolved.
 */
package com.mp.sharedandroid.net;

public class NetworkSettings {

    public static String baseUrl;
    public static String fallbackUrl;

    public static DecisionMode decisionMode = DecisionMode.FALSE;

    enum DecisionMode {
        LOCAL_DECISION, TRUE, FALSE;
    }

    /**
     * The address a request goes to: when baseUrl is set, it stands in for the URL's scheme and host, and
     * the path and query are kept; for example baseUrl "http://127.0.0.1:8080" turns
     * "https://api.example/v1/a?b=c" into "http://127.0.0.1:8080/v1/a?b=c".
     */
    public static String resolve(String url) {
        if (baseUrl == null || url == null) {
            return url;
        }
        // A URL without "://" is scanned from index 0, so "api.example/v1" becomes base + "/v1".
        int scheme = url.indexOf("://");
        int hostStart = scheme < 0 ? 0 : scheme + 3;
        int rest = hostStart;
        while (rest < url.length() && url.charAt(rest) != '/' && url.charAt(rest) != '?') {
            rest++;
        }
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return base + url.substring(rest);
    }
}
