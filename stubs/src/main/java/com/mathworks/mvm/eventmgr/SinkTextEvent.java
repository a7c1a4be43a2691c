/*
 * Stand-in for the host engine's event for text the engine wrote to one of its streams.
 */
package com.mathworks.mvm.eventmgr;

public class SinkTextEvent {

    public enum StreamTypeEnum { OUTPUT_STREAM, ERROR_STREAM }

    private String fText;
    private StreamTypeEnum fStreamType;

    public String getText() {
        return fText;
    }

    public StreamTypeEnum getStreamType() {
        return fStreamType;
    }
}
