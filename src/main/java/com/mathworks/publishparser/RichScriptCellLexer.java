/*
 * Reuses CellLexer's token rules unchanged and only reports its own grammar file name. The
 * one-argument constructor starts a fresh RecognizerSharedState, while the two-argument form lets
 * a caller share one.
 */
package com.mathworks.publishparser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

/**
 * The tokens of a script file for its conversion to a rich script: the same as for publishing.
 */
public class RichScriptCellLexer extends CellLexer {
    public RichScriptCellLexer(CharStream input) {
        this(input, new RecognizerSharedState());
    }

    public RichScriptCellLexer(CharStream input, RecognizerSharedState state) {
        super(input, state);
    }

    @Override
    public String getGrammarFileName() {
        return "RichScriptCellLexer.g";
    }
}
