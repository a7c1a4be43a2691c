/*
 * Stand-in for the host editor's token ids of the lexer's tokens; the lexer stand-in makes no
 * tokens, so there is no id to look up.
 */
package com.mathworks.widgets.text.mcode;

import org.netbeans.editor.BaseTokenID;

public final class MTokenContext {
    private MTokenContext() {
    }

    public static BaseTokenID getTokenID(int token) {
        throw new IllegalArgumentException("No token " + token);
    }
}
