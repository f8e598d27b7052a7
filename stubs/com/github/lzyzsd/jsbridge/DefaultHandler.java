// Stand-in for JsBridge (com.github.lzyzsd.jsbridge), which no registry here serves.
package com.github.lzyzsd.jsbridge;

/** Takes page messages that no named handler takes, and answers them with an empty reply. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            // Replies with an empty string; the library's default handler replies with a fixed
            // text.
            function.onCallBack("");
        }
    }
}
