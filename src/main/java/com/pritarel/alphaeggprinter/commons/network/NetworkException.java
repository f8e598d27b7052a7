/*
 * An IOException that carries an int code, so it can travel through IO failure paths while
 * ApiObserver reads the code back.
 */
package com.pritarel.alphaeggprinter.commons.network;

import java.io.IOException;

/**
 * A failed request with its code (404 network, 405 certificate, 502 gateway, 600 bad data, or the
 * server's retCode).
 */
public class NetworkException extends IOException {
    private final int code;

    public NetworkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
