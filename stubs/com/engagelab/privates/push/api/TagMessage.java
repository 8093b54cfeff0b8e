// Stand-in for the EngageLab MTPush SDK (a push service, not rebuilt): the answer to a tag
// request, with the request's sequence and the tags it concerns; code 0 is success.
package com.engagelab.privates.push.api;

import java.util.Arrays;

public class TagMessage {
    private final int sequence;
    private final int code;
    private final String[] tags;

    public TagMessage(int sequence, int code, String[] tags) {
        this.sequence = sequence;
        this.code = code;
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "TagMessage{sequence=" + sequence + ", code=" + code + ", tags=" + Arrays.toString(tags) + "}";
    }
}
