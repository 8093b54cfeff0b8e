// Stand-in for the EngageLab MTPush SDK (a push service, not rebuilt): the answer to an alias
// request, with the request's sequence; code 0 is success.
package com.engagelab.privates.push.api;

public class AliasMessage {
    private final int sequence;
    private final int code;
    private final String alias;

    public AliasMessage(int sequence, int code, String alias) {
        this.sequence = sequence;
        this.code = code;
        this.alias = alias;
    }

    public int getSequence() {
        return sequence;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AliasMessage{sequence=" + sequence + ", code=" + code + ", alias='" + alias + "'}";
    }
}
