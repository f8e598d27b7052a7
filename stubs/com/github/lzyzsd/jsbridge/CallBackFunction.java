// Stand-in for JsBridge (com.github.lzyzsd.jsbridge), which no registry here serves.
package com.github.lzyzsd.jsbridge;

/** Receives the reply to a bridge message. */
public interface CallBackFunction {
    void onCallBack(String data);
}
