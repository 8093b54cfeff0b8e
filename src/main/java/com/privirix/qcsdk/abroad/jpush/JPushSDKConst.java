/*
 * Sequence codes attached to each tag, alias and mobile-number request, so that the asynchronous
 * result callback can be matched to the request that caused it. The codes are distinct, running
 * from 1001 to 1010.
 */
package com.privirix.qcsdk.abroad.jpush;

/**
 * onAliasMessage compares a result's sequence with ALIAS_SET to confirm that an alias was set.
 */
public final class JPushSDKConst {
    /**
     * TAG_ADD
     **/
    public final static int TAG_ADD = 1001;
    /**
     * TAG_DELETE
     **/
    public final static int TAG_DELETE = 1002;
    /**
     * TAG_SET
     **/
    public final static int TAG_SET = 1003;
    /**
     * TAG_QUERY
     **/
    public final static int TAG_QUERY = 1004;
    /**
     * TAG_CLEAR_ALL
     **/
    public final static int TAG_CLEAR_ALL = 1005;
    /**
     * TAG_QUERY_ALL
     */
    public final static int TAG_QUERY_ALL = 1006;

    /**
     * ALIAS_SET
     **/
    public final static int ALIAS_SET = 1007;

    /**
     * ALIAS_GET
     **/
    public final static int ALIAS_GET = 1008;

    /**
     * ALIAS_CLEAR
     **/
    public final static int ALIAS_CLEAR = 1009;

    /**
     * MOBILE_NUMBER_SET
     **/
    public final static int MOBILE_NUMBER_SET = 1010;


}
