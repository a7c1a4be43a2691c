/*
 * Stand-in for the host editor's lexer of the language (not here): it finds no tokens.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.matlab.MatlabTokenInfo;

public final class MLexer {
    private static final MLexer INSTANCE = new MLexer();

    private MLexer() {
    }

    public static MLexer getInstance() {
        return INSTANCE;
    }

    public int getInitialTokenizerState() {
        return 0;
    }

    public MatlabTokenInfo tokenizeLines(int state, char[] text, int offset, int length) {
        return new MatlabTokenInfo(new int[0], new int[0]);
    }
}
