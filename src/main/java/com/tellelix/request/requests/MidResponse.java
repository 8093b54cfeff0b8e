/*
 * Holds an HTTP response's status, raw body bytes and headers, and decodes the body as text or
 * JSON only when asked. The charset starts as UTF-8; setEncode changes it, so it must be called
 * before getStr or the JSON getters.
 */
package com.tellelix.request.requests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * 请求返回
 */
public class MidResponse {

    private final int status;
    private final byte[] bytes;
    private final Map<String, List<String>> header;
    private String encode = "UTF-8";

    public MidResponse(int status, byte[] bytes, Map<String, List<String>> header) {
        this.status = status;
        this.bytes = bytes;
        this.header = header;
    }

    public int getStatus() {
        return status;
    }

    public Map<String, List<String>> getHeader() {
        return header;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    /**
     * 按编码返回内容, 无内容返回空字符串
     */
    public String getStr() {
        if (bytes == null)
            return "";
        try {
            // An unknown charset name falls back to the platform default rather than failing.
            return new String(bytes, encode);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    public JSONObject getJSONObject() throws JSONException {
        // A missing body gives an empty string, which the JSON constructor rejects with
        // JSONException.
        return new JSONObject(getStr());
    }

    public JSONArray getJSONArray() throws JSONException {
        return new JSONArray(getStr());
    }
}
