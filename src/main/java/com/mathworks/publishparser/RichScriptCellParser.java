/*
 * A CellParser under its own type, with no rules changed. The one-argument constructor gives it a
 * new RecognizerSharedState, while the other lets a caller pass one in.
 */
package com.mathworks.publishparser;

import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.TokenStream;

/**
 * The cells of a script file for its conversion to a rich script: the same cells as for
 * publishing, walked by RichScriptCellWalker.
 */
public class RichScriptCellParser extends CellParser {
    public RichScriptCellParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }

    public RichScriptCellParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }
}
