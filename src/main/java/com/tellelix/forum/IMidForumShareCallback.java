/*
 * Receives whether a forum share succeeded, plus a message string.
 */
package com.tellelix.forum;

public interface IMidForumShareCallback {
    void onResult(boolean success, String msg);
}
