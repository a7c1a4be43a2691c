/*
 * The tokens of the inline markup of one paragraph: the marks of bold (*), italic (_),
 * monospaced (|) and inline math ($) text, the brackets of links (< >), white space and text.
 */
lexer grammar BlockLexer;

@header {
package com.mathworks.publishparser;
}

BOLD : '*' ;
ITALIC : '_' ;
MONOSPACE : '|' ;
MATH : '$' ;
LINK_START : '<' ;
LINK_END : '>' ;

WS
    :   (' ' | '\t' | '\r' | '\n')+
    ;

TEXT
    :   ~('*' | '_' | '|' | '$' | '<' | '>' | ' ' | '\t' | '\r' | '\n')+
    ;
