/*
 * Reports real-name verification. Channel results reach getHandler().onRealName through
 * apiRealNameHandler, which init registers. realNameInfo reads the cached info, and realName
 * answers from that cache when verification is already recorded; otherwise it asks the channel.
 */
package com.tellelix.api;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidCache;
import com.tellelix.entity.result.MidRealNameResult;

public final class MidRealNameApi extends MidBaseApi {

    private static final IMidApiHandler<MidRealNameResult> apiRealNameHandler = new IMidApiHandler<MidRealNameResult>() {
        @Override
        public void onResult(MidRealNameResult result) {
            // Results are dropped when no game handler is set.
            if (getHandler() != null)
                getHandler().onRealName(result);
        }
    };

    public static void init(MidBaseChannelApi api) {
        api.setRealNameApiHandler(apiRealNameHandler);
    }

    public static MidRealNameResult realNameInfo() {
        MidRealNameResult info = MidCache.getCache(MidCache.MID_REAL_NAME_INFO_KEY, MidRealNameResult.class);
        // Never returns null; a missing cache entry yields a fresh empty result.
        return info == null ? new MidRealNameResult() : info;
    }

    public static void realName() {
        MidRealNameResult info = MidCache.getCache(MidCache.MID_REAL_NAME_INFO_KEY, MidRealNameResult.class);
        // Only hasIdAuth 1 counts as verified; any other value, or no cached entry, sends the
        // request to the channel.
        if (info != null && info.hasIdAuth == 1) {
            if (getHandler() != null)
                getHandler().onRealName(info);
        } else
            getApi().onRealName();
    }

}
