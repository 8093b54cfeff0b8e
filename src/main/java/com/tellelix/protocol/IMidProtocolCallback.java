/*
 * Receives the user's choice on the privacy agreement: agree or disagree.
 */
package com.tellelix.protocol;

public interface IMidProtocolCallback {
    void onAgree();

    void onDisagree();
}
