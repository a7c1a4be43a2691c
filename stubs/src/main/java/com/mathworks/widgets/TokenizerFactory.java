/*
 * Stand-in for the host's widgets: the tokenizers of the languages it colors, here the MATLAB
 * language's keywords, strings and comments (each found by a small scanner of its own), and the
 * colors of their preferences.
 */
package com.mathworks.widgets;

import com.mathworks.services.ColorPrefs;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TokenizerFactory {
    public static final String KEYWORD_COLOR = "Colors_M_Keywords";
    public static final String STRING_COLOR = "Colors_M_Strings";
    public static final String COMMENT_COLOR = "Colors_M_Comments";

    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "break", "case", "catch", "classdef", "continue", "else", "elseif", "end", "for", "function",
            "global", "if", "otherwise", "parfor", "persistent", "return", "spmd", "switch", "try", "while"));

    private TokenizerFactory() {
    }

    /** The tokenizer of the MATLAB language. */
    public static Tokenizer getMTokenizer() {
        return TokenizerFactory::tokenizeM;
    }

    public static Color getColorFromName(String colorPreferenceName) {
        return ColorPrefs.getColorPref(colorPreferenceName);
    }

    /**
     * Only single-quoted strings, line comments from % and the listed keywords get a color here;
     * double-quoted strings and the lines inside a %{ ... %} block stay plain text, whereas the
     * MATLAB editor colors both.
     */
    private static Tokenizer.TokenInfo[] tokenizeM(char[] text) {
        final List<Tokenizer.TokenInfo> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length) {
            final char c = text[i];
            if (c == '%') {
                int end = i;
                while (end < text.length && text[end] != '\n') {
                    end++;
                }
                tokens.add(new Tokenizer.TokenInfo(i, end - i, COMMENT_COLOR));
                i = end;
            } else if (c == '\'' && !isTranspose(text, i)) {
                int end = i + 1;
                while (end < text.length && text[end] != '\n' && !(text[end] == '\'' && (end + 1 >= text.length || text[end + 1] != '\''))) {
                    end += text[end] == '\'' ? 2 : 1;
                }
                end = Math.min(end + 1, text.length);
                tokens.add(new Tokenizer.TokenInfo(i, end - i, STRING_COLOR));
                i = end;
            } else if (Character.isLetter(c)) {
                int end = i;
                while (end < text.length && (Character.isLetterOrDigit(text[end]) || text[end] == '_')) {
                    end++;
                }
                final String word = new String(text, i, end - i);
                tokens.add(new Tokenizer.TokenInfo(i, end - i, KEYWORDS.contains(word) ? KEYWORD_COLOR : null));
                i = end;
            } else {
                int end = i + 1;
                while (end < text.length && text[end] != '%' && text[end] != '\'' && !Character.isLetter(text[end])) {
                    end++;
                }
                tokens.add(new Tokenizer.TokenInfo(i, end - i, null));
                i = end;
            }
        }
        return tokens.toArray(new Tokenizer.TokenInfo[0]);
    }

    /** A quote after a name, a closing bracket or another quote is the transpose operator. */
    private static boolean isTranspose(char[] text, int index) {
        if (index == 0) {
            return false;
        }
        final char before = text[index - 1];
        return Character.isLetterOrDigit(before) || before == '_' || before == ')' || before == ']' || before == '}' || before == '.';
    }
}
