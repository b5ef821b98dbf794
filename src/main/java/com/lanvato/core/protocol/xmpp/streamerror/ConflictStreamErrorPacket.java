/*
 * Carries a conflict stream error together with the stream id it names; the id starts as an empty
 * string.
 */
package com.lanvato.core.protocol.xmpp.streamerror;

import com.lanvato.core.protocol.xmpp.packet.StreamErrorPacket;

/**
 * 流冲突错误包
 */
public class ConflictStreamErrorPacket extends StreamErrorPacket {
    public static final String TYPE_NAME = "conflict";

    private String streamId = "";

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }
}
