/*
 * The inline markup of one paragraph, from the tokens of BlockLexer. A mark opens at the start or
 * after white space when text follows it, and closes at the next same mark that follows text and
 * comes before white space, punctuation or the end: *bold*, _italic_, |monospaced|, $math$. A
 * mark that does not pair is text. <scheme:address label> is a link (the label is optional).
 * The paragraph's text starts with one blank that callers add so that a mark may open at once;
 * it is not part of the result.
 *
 * The tree: ^(BLOCK run*), each run a leaf whose text is the run's text: RUN (plain), BOLD_RUN,
 * ITALIC_RUN, MONOSPACE_RUN, MATH_RUN, LINK_RUN ("address label").
 */
parser grammar BlockParser;

options {
    tokenVocab = BlockLexer;
    output = AST;
}

tokens {
    BLOCK;
    RUN;
    BOLD_RUN;
    ITALIC_RUN;
    MONOSPACE_RUN;
    MATH_RUN;
    LINK_RUN;
}

@header {
package com.mathworks.publishparser;

import java.util.ArrayList;
import java.util.List;
}

@members {
    private final List<Token> fTokens = new ArrayList<Token>();

    private boolean isOpening(int i) {
        return (i == 0 || fTokens.get(i - 1).getType() == WS) && i + 1 < fTokens.size() && fTokens.get(i + 1).getType() != WS;
    }

    private int closing(int i) {
        final int mark = fTokens.get(i).getType();
        for (int j = i + 2; j < fTokens.size(); j++) {
            if (fTokens.get(j).getType() == mark && fTokens.get(j - 1).getType() != WS) {
                if (j + 1 == fTokens.size() || fTokens.get(j + 1).getType() == WS
                        || (fTokens.get(j + 1).getType() == TEXT && !Character.isLetterOrDigit(fTokens.get(j + 1).getText().charAt(0)))) {
                    return j;
                }
            }
        }
        return -1;
    }

    private String text(int from, int to) {
        final StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            text.append(fTokens.get(i).getText());
        }
        return text.toString();
    }

    private static int runType(int mark) {
        switch (mark) {
            case BOLD: return BOLD_RUN;
            case ITALIC: return ITALIC_RUN;
            case MONOSPACE: return MONOSPACE_RUN;
            default: return MATH_RUN;
        }
    }

    private void flush(Object root, StringBuilder plain) {
        if (plain.length() != 0) {
            adaptor.addChild(root, adaptor.create(RUN, plain.toString()));
            plain.setLength(0);
        }
    }

    private Object buildTree() {
        final Object root = adaptor.create(BLOCK, tokenNames[BLOCK]);
        final StringBuilder plain = new StringBuilder();
        int i = 0;
        if (!fTokens.isEmpty() && fTokens.get(0).getType() == WS) {
            plain.append(fTokens.get(0).getText().substring(1));
            i = 1;
        }
        while (i < fTokens.size()) {
            final Token token = fTokens.get(i);
            final int type = token.getType();
            if ((type == BOLD || type == ITALIC || type == MONOSPACE || type == MATH) && isOpening(i) && closing(i) > 0) {
                final int end = closing(i);
                flush(root, plain);
                adaptor.addChild(root, adaptor.create(runType(type), text(i + 1, end)));
                i = end + 1;
            } else if (type == LINK_START && find(i) > 0 && text(i + 1, find(i)).matches("[A-Za-z]+:\\S+(\\s.*)?")) {
                final int end = find(i);
                flush(root, plain);
                adaptor.addChild(root, adaptor.create(LINK_RUN, text(i + 1, end).trim()));
                i = end + 1;
            } else {
                plain.append(token.getText());
                i++;
            }
        }
        flush(root, plain);
        return root;
    }

    private int find(int i) {
        for (int j = i + 1; j < fTokens.size(); j++) {
            if (fTokens.get(j).getType() == LINK_END) {
                return j;
            }
        }
        return -1;
    }
}

paragraph_contents
    :   (t=. { fTokens.add($t); })* EOF -> { buildTree() }
    ;
