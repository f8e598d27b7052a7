// Stand-in for JsBridge (com.github.lzyzsd.jsbridge), which no registry here serves.
package com.github.lzyzsd.jsbridge;

/** Handles a message the page sends to the app; the reply goes back through the function. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
