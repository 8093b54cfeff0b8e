/*
 * Holds the consent callback and page URL, and decides whether any consent UI is needed. The
 * public entry initialises config, sets the custom-protocol cache flag, then checks the stored
 * agreement value: nonzero shows a dialog, zero reports agreement straight to the callback. The
 * dialog reads the callback and URL back through the getters, so set them before asking for
 * consent.
 */
package com.tellelix.protocol;

import android.content.Context;

import com.tellelix.api.MidBaseApi;
import com.tellelix.common.MidCache;

public class MidProtocol implements IMidProtocol {

    private IMidProtocolCallback mProtocolCallback = null;

    private String protocolUrl;

    @Override
    public void setCallback(IMidProtocolCallback callback) {
        mProtocolCallback = callback;
    }

    @Override
    public void setProtocolUrl(String url) {
        protocolUrl = url;
    }

    @Override
    public IMidProtocolCallback getCallback() {
        return mProtocolCallback;
    }

    @Override
    public String getProtocolUrl() {
        return protocolUrl;
    }

    @Override
    public void hasAgreeProtocol(Context context) {
        MidBaseApi.getApi().configInit();
        MidCache.setCache(MidCache.IS_SHOW_CUSTOM_PROTOCOL, true);
        hasAgreeProtocol(context, true);
    }

    protected void hasAgreeProtocol(Context context, boolean isCustomProtocol) {
        // Zero is the value the dialog writes when the user agrees.
        int state = MidCache.getSharedInt(MidCache.IS_AGREEMENT_KEY);
        if (state != 0) {
            // The flag becomes the dialog's web-view-only mode, so the public entry gets a bare
            // full-screen page and the inside variant gets the framed panel.
            MidProtocolDialog dialog = new MidProtocolDialog(context, this, isCustomProtocol);
            dialog.show();
        } else {
            if (mProtocolCallback != null) {
                mProtocolCallback.onAgree();
            }
        }
    }
}
