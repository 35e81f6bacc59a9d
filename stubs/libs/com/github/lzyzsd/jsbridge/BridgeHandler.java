/*
 * Stand-in for JsBridge (com.github.lzyzsd:jsbridge, not served by the registries here): only the members
 * this app calls, under the library's real names.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
