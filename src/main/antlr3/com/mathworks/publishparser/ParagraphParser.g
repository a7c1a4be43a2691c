/*
 * The paragraphs of a cell's description, from the tokens of ParagraphLexer, line by line. A
 * blank line ends a paragraph. A line's first token says what it starts:
 *   "* " and "# "        items of a bulleted or numbered list (one item a line)
 *   one blank            a formatted paragraph (its lines as they are, in a fixed-width font)
 *   two or more blanks   a code sample (its lines less their first two blanks)
 *   <<name>>             an image
 *   <html> ... </html>, <latex> ... </latex>, $$ ... $$
 *                        an HTML, LaTeX or display math block, which may span lines
 * and any other line starts, or goes on with, a plain paragraph.
 *
 * The tree: ^(PARAGRAPHS block*), each block a node of its kind with one TEXTNODE (lists hold
 * one LIST_ITEM a line, each with its TEXTNODE), as RichScriptParagraphWalker walks it.
 */
parser grammar ParagraphParser;

options {
    tokenVocab = RichScriptParagraphWalker;
    output = AST;
}

@header {
package com.mathworks.publishparser;

import java.util.ArrayList;
import java.util.List;
}

@members {
    private final List<List<Token>> fLines = new ArrayList<List<Token>>();

    {
        fLines.add(new ArrayList<Token>());
    }

    private void add(Token token) {
        if (token.getType() == NEW_LINE) {
            fLines.add(new ArrayList<Token>());
        } else {
            fLines.get(fLines.size() - 1).add(token);
        }
    }

    private static boolean isBlank(List<Token> line) {
        return text(line, 0, line.size()).trim().length() == 0;
    }

    private static String text(List<Token> line, int from, int to) {
        final StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            text.append(line.get(i).getText());
        }
        return text.toString();
    }

    private static int find(List<Token> line, int from, int type) {
        for (int i = from; i < line.size(); i++) {
            if (line.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    private Object node(int type, String text) {
        final Object node = adaptor.create(type, tokenNames[type]);
        adaptor.addChild(node, adaptor.create(TEXTNODE, text));
        return node;
    }

    private static boolean startsBlock(List<Token> line) {
        switch (line.get(0).getType()) {
            case LIST_UNORD_START:
            case LIST_ORD_START:
            case FORMATTED_PARAGRAPH_START:
            case CODE_START:
            case IMAGE_START:
            case HTML_BLOCK_START:
            case LATEX_BLOCK_START:
            case MATH_BLOCK_START:
                return true;
            default:
                return false;
        }
    }

    /**
     * A block that runs from after its start token to its end token, over lines; returns the
     * index of the line after it, or -1 when the end token is missing.
     */
    private int delimited(Object root, int lineIndex, int type, int endType) {
        final StringBuilder text = new StringBuilder();
        int from = 1;
        for (int i = lineIndex; i < fLines.size(); i++) {
            final List<Token> line = fLines.get(i);
            final int end = find(line, from, endType);
            if (end >= 0) {
                adaptor.addChild(root, node(type, text.append(text(line, from, end)).toString().trim()));
                return i + 1;
            }
            text.append(text(line, from, line.size())).append('\n');
            from = 0;
        }
        return -1;
    }

    private Object buildTree() {
        final Object root = adaptor.create(PARAGRAPHS, tokenNames[PARAGRAPHS]);
        int i = 0;
        while (i < fLines.size()) {
            final List<Token> line = fLines.get(i);
            if (isBlank(line)) {
                i++;
                continue;
            }
            final int type = line.get(0).getType();
            int next = -1;
            if (type == LIST_UNORD_START || type == LIST_ORD_START) {
                final Object list = adaptor.create(type == LIST_UNORD_START ? BULLETED_LIST : NUMBERED_LIST,
                        tokenNames[type == LIST_UNORD_START ? BULLETED_LIST : NUMBERED_LIST]);
                for (next = i; next < fLines.size() && !isBlank(fLines.get(next)) && fLines.get(next).get(0).getType() == type; next++) {
                    adaptor.addChild(list, node(LIST_ITEM, text(fLines.get(next), 1, fLines.get(next).size())));
                }
                adaptor.addChild(root, list);
            } else if (type == FORMATTED_PARAGRAPH_START || type == CODE_START) {
                final StringBuilder text = new StringBuilder();
                for (next = i; next < fLines.size() && !isBlank(fLines.get(next)) && fLines.get(next).get(0).getType() == type; next++) {
                    final List<Token> l = fLines.get(next);
                    final String lead = type == CODE_START ? l.get(0).getText().substring(2) : "";
                    text.append(text.length() == 0 ? "" : "\n").append(lead).append(text(l, 1, l.size()));
                }
                adaptor.addChild(root, node(type == CODE_START ? CODE_BLOCK : FORMATTED_PARAGRAPH, text.toString()));
            } else if (type == IMAGE_START) {
                final int end = find(line, 1, IMAGE_END);
                if (end >= 0) {
                    adaptor.addChild(root, node(IMAGE_BLOCK, text(line, 1, end).trim()));
                    next = i + 1;
                }
            } else if (type == HTML_BLOCK_START) {
                next = delimited(root, i, HTML_BLOCK, HTML_BLOCK_END);
            } else if (type == LATEX_BLOCK_START) {
                next = delimited(root, i, LATEX_BLOCK, LATEX_BLOCK_END);
            } else if (type == MATH_BLOCK_START) {
                next = delimited(root, i, MATH_BLOCK, MATH_BLOCK_START);
            }
            if (next < 0) {
                // A plain paragraph: this line and the following ones up to a blank line or a
                // line that starts another block
                final StringBuilder text = new StringBuilder(text(line, 0, line.size()));
                for (next = i + 1; next < fLines.size() && !isBlank(fLines.get(next)) && !startsBlock(fLines.get(next)); next++) {
                    text.append('\n').append(text(fLines.get(next), 0, fLines.get(next).size()));
                }
                adaptor.addChild(root, node(NON_FORMATTED_PARAGRAPH, text.toString().trim()));
            }
            i = next;
        }
        return root;
    }
}

start
    :   (t=. { add($t); })* EOF -> { buildTree() }
    ;
