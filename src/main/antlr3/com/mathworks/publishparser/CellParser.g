/*
 * The cells of a script file, from the tokens of CellLexer. A line that starts with "%%" begins a
 * cell and holds its title; the comment lines ("% ...") right after it are the cell's description;
 * everything from the first other line on (a blank line included) is its code. What comes before
 * the first "%%" line forms a cell without a title. A "%%%" line is a comment, not a cell break.
 *
 * The tree: ^(CELLDOCUMENT ^(SUBCELL ^(TITLE TEXTNODE)? ^(DESCRIPTION TEXTNODE)? ^(CODEINPUT
 * TEXTNODE)?)*), with the description's lines (their "% " taken off) and the code's lines each
 * ended by a line feed. RichScriptCellParser reads the same cells for the rich script.
 */
parser grammar CellParser;

options {
    tokenVocab = RichScriptCellWalker;
    output = AST;
}

@header {
package com.mathworks.publishparser;

import java.util.ArrayList;
import java.util.List;
}

@members {
    private static final class Cell {
        private final String fTitle;
        private final List<String> fDescription = new ArrayList<String>();
        private final StringBuilder fCode = new StringBuilder();
        private boolean fInDescription = true;

        private Cell(String title) {
            fTitle = title;
        }
    }

    private final List<Cell> fCells = new ArrayList<Cell>();

    private Cell fCell = newCell(null);

    private Cell newCell(String title) {
        fCell = new Cell(title);
        fCells.add(fCell);
        return fCell;
    }

    private void comment(String line, String text) {
        if (fCell.fInDescription) {
            fCell.fDescription.add(text);
        } else {
            code(line);
        }
    }

    private void code(String line) {
        fCell.fInDescription = false;
        fCell.fCode.append(line).append('\n');
    }

    private Object node(int type, String text) {
        final Object node = adaptor.create(type, tokenNames[type]);
        adaptor.addChild(node, adaptor.create(TEXTNODE, text));
        return node;
    }

    private Object buildTree() {
        final Object root = adaptor.create(CELLDOCUMENT, tokenNames[CELLDOCUMENT]);
        for (Cell cell : fCells) {
            final boolean noCode = cell.fCode.toString().trim().isEmpty();
            if (cell.fTitle == null && cell.fDescription.isEmpty() && noCode) {
                continue;
            }
            final Object subcell = adaptor.create(SUBCELL, tokenNames[SUBCELL]);
            if (cell.fTitle != null) {
                adaptor.addChild(subcell, node(TITLE, cell.fTitle));
            }
            if (!cell.fDescription.isEmpty()) {
                final StringBuilder text = new StringBuilder();
                for (String line : cell.fDescription) {
                    text.append(text.length() == 0 ? "" : "\n").append(line);
                }
                adaptor.addChild(subcell, node(DESCRIPTION, text.toString()));
            }
            if (!noCode) {
                adaptor.addChild(subcell, node(CODEINPUT, cell.fCode.toString()));
            }
            adaptor.addChild(root, subcell);
        }
        return root;
    }
}

cell_document
    :   line* EOF -> { buildTree() }
    ;

line
    :   DOUBLEPERCENT t=rest line_end { newCell($t.text); }
    |   p=PERCENT t=rest line_end { comment($p.text + $t.text, $t.text); }
    |   c=code_line line_end { code($c.text); }
    |   NEW_LINE { code(""); }
    ;

rest
    :   (options {greedy = true;} : ~NEW_LINE)*
    ;

code_line
    :   ~(DOUBLEPERCENT | PERCENT | NEW_LINE) (options {greedy = true;} : ~NEW_LINE)*
    ;

// The last line of a file may lack its line break
line_end
    :   (options {greedy = true;} : NEW_LINE)?
    ;
