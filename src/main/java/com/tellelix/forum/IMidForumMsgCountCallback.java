/*
 * Receives the forum message count requested for a user id.
 */
package com.tellelix.forum;

public interface IMidForumMsgCountCallback {
    void onResult(int count);
}
