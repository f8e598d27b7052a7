/*
 * Holds the certificate reply as three strings with getters and setters. validTime and
 * lastUpdateTime are text, so callers must parse them before comparing or doing arithmetic.
 */
package com.pritarel.alphaeggprinter.bean;

/** The server's current certificate (encoded text) and how long it is valid; kept in preferences. */
public class QueryAppCertificateBean extends BaseVo {
    private String validTime;
    private String text;
    private String lastUpdateTime;

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
