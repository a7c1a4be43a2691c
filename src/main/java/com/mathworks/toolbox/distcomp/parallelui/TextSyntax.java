/*
 * One shared instance behind a private constructor; each getTokenizer call asks TokenizerFactory
 * again rather than keeping a tokenizer.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;

/**
 * The syntax of the text typed at the Parallel Command Window: the language of the labs, whose
 * tokenizer colors commands as the editor colors them.
 */
public final class TextSyntax
{
    /** The MATLAB language. */
    public static final TextSyntax MATLAB = new TextSyntax();

    private TextSyntax()
    {
    }

    public Tokenizer getTokenizer()
    {
        return TokenizerFactory.getMTokenizer();
    }
}
