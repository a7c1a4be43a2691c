/*
 * Stand-in for the host editor's tokens of lexed text: each token with its offset in the text.
 */
package com.mathworks.widgets.text.matlab;

public class MatlabTokenInfo {
    private final int[] fTokens;
    private final int[] fOffsets;

    public MatlabTokenInfo(int[] tokens, int[] offsets) {
        fTokens = tokens;
        fOffsets = offsets;
    }

    public int getNumTokens() {
        return fTokens.length;
    }

    public int getToken(int index) {
        return fTokens[index];
    }

    public int getOffset(int index) {
        return fOffsets[index];
    }
}
