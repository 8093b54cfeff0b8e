/*
 * URL-encodes text as UTF-8, so "My Phone" becomes "My+Phone"; null text or a failure gives an
 * empty string.
 */
package com.privirix.qcsdk.secure;

import java.net.URLEncoder;

/**
 * Makes a device text safe for a request header.
 */
public class StringEncoder {
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
