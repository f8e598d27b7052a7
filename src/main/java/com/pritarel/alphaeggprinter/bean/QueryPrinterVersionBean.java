/*
 * Getter-only reply holding an int versionCode, a url and a describe text; nothing in this class
 * sets them.
 */
package com.pritarel.alphaeggprinter.bean;

/** The newest printer firmware the server offers. */
public class QueryPrinterVersionBean extends BaseVo {
    private int versionCode;
    private String url;
    private String describe;

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }

    public String getDescribe() {
        return describe;
    }
}
