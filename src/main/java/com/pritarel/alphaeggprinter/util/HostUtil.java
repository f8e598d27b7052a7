/*
 * Compares a hostname with the host of the API base URL, ignoring case, and answers false when
 * that URL does not parse.
 */
package com.pritarel.alphaeggprinter.util;

import com.pritarel.alphaeggprinter.ui.Constant;

import okhttp3.HttpUrl;

/**
 * Hosts the app trusts without the default hostname check: the API server's own.
 */
public class HostUtil {

    public static boolean isTrustedHost(String hostname) {
        HttpUrl url = HttpUrl.parse(Constant.API_BASE_URL);
        return url != null && url.host().equalsIgnoreCase(hostname);
    }
}
