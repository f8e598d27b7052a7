/*
 * Generic reply envelope. It has no setters and no constructor, so only a parser that sets fields
 * directly can fill it.
 */
package com.pritarel.alphaeggprinter.commons.network;

/**
 * The server's reply: retCode 0 means success; otherwise result holds the error text.
 */
public class DataResponse<T> {
    private int retCode;
    private T result;

    public int getRetCode() {
        return retCode;
    }

    public T getResult() {
        return result;
    }
}
