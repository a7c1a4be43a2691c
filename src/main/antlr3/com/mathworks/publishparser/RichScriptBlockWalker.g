/*
 * Builds the WordprocessingML runs of one paragraph from the tree of BlockParser: a w:r with its
 * w:t for each run, with w:rPr holding w:b, w:i or a monospaced w:rFonts for marked runs, a
 * w:hyperlink to the address for a link, and an inline equation for math. "(TM)" and "(R)" after a
 * word become their symbols.
 */
tree grammar RichScriptBlockWalker;

options {
    tokenVocab = BlockParser;
    ASTLabelType = CommonTree;
}

@header {
package com.mathworks.publishparser;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
}

@members {
    private Document fDom;

    private Element w(String name) {
        return fDom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + name);
    }

    private Element run(String text, String property) {
        final Element run = w(RichScriptTags.RUN_OF_TEXT_TAG_NAME);
        if (property != null) {
            final Element properties = w(RichScriptTags.RUN_OF_TEXT_PROPERTY_TAG_NAME);
            final Element element = w(property);
            if (property.equals(RichScriptTags.RUN_OF_FONT)) {
                element.setAttribute(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.FONT_TYPE_TAG, RichScriptTags.MONOSPACE_TAG);
            }
            properties.appendChild(element);
            run.appendChild(properties);
        }
        final Element t = w(RichScriptTags.TAG_NAME);
        t.appendChild(fDom.createTextNode(PublishParserUtils.encodeControlCharacters(PublishParserUtils.findSpecialSymbols(text))));
        run.appendChild(t);
        return run;
    }

    private Element link(String text) {
        final int space = text.indexOf(' ');
        final String address = space < 0 ? text : text.substring(0, space);
        final String label = space < 0 ? text : text.substring(space + 1).trim();
        final Element hyperlink = w(RichScriptTags.HYPERLINK_TAG);
        hyperlink.setAttribute(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.DOC_LOCATION_ATTRIBUTE, address);
        hyperlink.appendChild(run(label, null));
        return hyperlink;
    }
}

start[Document dom] returns [DocumentFragment fragment]
@init {
    fDom = dom;
    $fragment = dom.createDocumentFragment();
}
    :   ^(BLOCK (r=run { $fragment.appendChild($r.node); })*)
    ;

run returns [Node node]
    :   t=RUN { $node = run($t.text, null); }
    |   t=BOLD_RUN { $node = run($t.text, RichScriptTags.BOLD_TAG_NAME); }
    |   t=ITALIC_RUN { $node = run($t.text, RichScriptTags.ITALIC_TAG_NAME); }
    |   t=MONOSPACE_RUN { $node = run($t.text, RichScriptTags.RUN_OF_FONT); }
    |   t=MATH_RUN { $node = RichScriptUtils.createEquationCustomXmlNode(fDom, $t.text, "false"); }
    |   t=LINK_RUN { $node = link($t.text); }
    ;
