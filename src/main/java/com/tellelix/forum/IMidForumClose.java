/*
 * Callback run when the forum closes, with no arguments.
 */
package com.tellelix.forum;

public interface IMidForumClose {
    void onClose();
}
