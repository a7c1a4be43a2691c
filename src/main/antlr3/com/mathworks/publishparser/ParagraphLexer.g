/*
 * The tokens of a cell's description text (the comment lines with their "% " taken off), with the
 * token types of RichScriptParagraphWalker. Blanks that start a line mark a formatted paragraph
 * (one blank) or a code sample (two or more); elsewhere they are white space. Markers are tokens
 * wherever they stand: ParagraphParser judges them by their place in the line.
 */
lexer grammar ParagraphLexer;

options {
    tokenVocab = RichScriptParagraphWalker;
}

@header {
package com.mathworks.publishparser;
}

NEW_LINE
    :   '\r'? '\n'
    |   '\r'
    ;

WHITE_SPACE
    :   (' ' | '\t')+
        {
            if (state.tokenStartCharPositionInLine == 0) {
                $type = getText().length() == 1 ? FORMATTED_PARAGRAPH_START : CODE_START;
            }
        }
    ;

LIST_UNORD_START : '* ' ;
LIST_ORD_START : '# ' ;
// A '<' that starts no marker is text
ANGLE
    :   '<'
        (   ('html>') => 'html>' { $type = HTML_BLOCK_START; }
        |   ('/html>') => '/html>' { $type = HTML_BLOCK_END; }
        |   ('latex>') => 'latex>' { $type = LATEX_BLOCK_START; }
        |   ('/latex>') => '/latex>' { $type = LATEX_BLOCK_END; }
        |   '<' { $type = IMAGE_START; }
        |   { $type = ANYTHING; }
        )
    ;

IMAGE_END : '>>' ;
MATH_BLOCK_START : '$$' ;

ANYTHING
    :   .
    ;
