/*
 * Builds the publishing DOM from the cell tree of CellParser: one <cell> element a cell, holding
 * its <steptitle>, its description as <text> with one <p> a paragraph (paragraphs are parted by
 * empty comment lines) and its code as <mcode>. Cells are numbered from 1 in the order they
 * appear, in their "number" attribute; the evalRuleCount cells from number evalFirstRuleIndex on
 * are the ones whose code is run, and they get evaluate="true".
 */
tree grammar CellWalker;

options {
    tokenVocab = RichScriptCellWalker;
    ASTLabelType = CommonTree;
}

@header {
package com.mathworks.publishparser;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
}

@members {
    private Document fDom;
    private int fFirstEvaluated;
    private int fEvaluatedCount;
    private int fNumber;

    private Element textElement(String name, String text) {
        final Element element = fDom.createElement(name);
        element.appendChild(fDom.createTextNode(PublishParserUtils.encodeControlCharacters(text)));
        return element;
    }

    private Element description(String text) {
        final Element element = fDom.createElement("text");
        for (String paragraph : text.split("\n[ \t]*(\n|$)")) {
            if (paragraph.trim().length() != 0) {
                element.appendChild(textElement("p", paragraph.replaceAll("^([ \t]*\n)+|\\s+$", "")));
            }
        }
        return element;
    }
}

start[Document dom, int evalFirstRuleIndex, int evalRuleCount] returns [DocumentFragment fragment]
@init {
    fDom = dom;
    fFirstEvaluated = evalFirstRuleIndex;
    fEvaluatedCount = evalRuleCount;
    fNumber = 0;
    $fragment = dom.createDocumentFragment();
}
    :   ^(CELLDOCUMENT (c=cell { $fragment.appendChild($c.element); })*)
    ;

cell returns [Element element]
@init {
    fNumber++;
    $element = fDom.createElement("cell");
    $element.setAttribute("number", String.valueOf(fNumber));
    if (fNumber >= fFirstEvaluated && fNumber < fFirstEvaluated + fEvaluatedCount) {
        $element.setAttribute("evaluate", "true");
    }
}
    :   ^(SUBCELL
            (^(TITLE t=TEXTNODE) { $element.appendChild(textElement("steptitle", $t.text.trim())); })?
            (^(DESCRIPTION d=TEXTNODE) { $element.appendChild(description($d.text)); })?
            (^(CODEINPUT c=TEXTNODE) { $element.appendChild(textElement("mcode", RichScriptCellWalker.trimCode($c.text))); })?
        )
    ;
