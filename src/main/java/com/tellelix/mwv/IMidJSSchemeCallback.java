/*
 * Receives a URL caught by a registered scheme and returns a boolean to the web view.
 */
package com.tellelix.mwv;

public interface IMidJSSchemeCallback {
    boolean onResult(String url);
}
