/*
 * Runs the consent check with the built-in titled dialog and agree buttons, skipping config init
 * and the custom-protocol cache flag.
 */
package com.tellelix.protocol;

import android.content.Context;

public class MidInsideProtocol extends MidProtocol {

    @Override
    public void hasAgreeProtocol(Context context) {
        hasAgreeProtocol(context, false);
    }
}
