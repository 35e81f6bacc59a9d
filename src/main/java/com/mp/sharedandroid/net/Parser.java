/*
 * Turns a raw response body string into a result object whose type each implementation chooses.
 */
package com.mp.sharedandroid.net;

public interface Parser {
    public Object parse(String body);
}
