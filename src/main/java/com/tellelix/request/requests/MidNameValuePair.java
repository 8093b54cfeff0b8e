/*
 * Immutable request parameter whose toString gives the form-encoded name=value pair.
 */
package com.tellelix.request.requests;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求参数键值对
 */
public class MidNameValuePair {

    private final String name;
    private final String value;

    public MidNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * name=value, 两者按 UTF-8 编码
     */
    @Override
    public String toString() {
        try {
            // A null value encodes as empty, giving "name="; URLEncoder turns spaces into plus
            // signs, so "a b" becomes "a+b".
            return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return name + "=" + value;
        }
    }
}
