/*
 * Builds and adjusts Word-style DOM paragraphs using the names in RichScriptTags: an equation
 * customXml node for math text, and a step that puts an empty text paragraph at the start of some
 * section fragments. All nodes come from the Document passed in, so they can be inserted into that
 * document's tree.
 */
package com.mathworks.publishparser;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

class RichScriptUtils {
    private RichScriptUtils() {
    }

    /**
     * Result: w:customXml with w:element="equation", holding w:customXmlPr/w:attr
     * (w:name="displayStyle", w:val=isDisplayStyle) and then w:r/w:t with mathText as CDATA, so
     * characters such as < are serialized without escaping.
     */
    static Element createEquationCustomXmlNode(Document document, String mathText, String isDisplayStyle) {
        Element mathElementNode = document.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.CUSTOM_XML_TAG_NAME);
        mathElementNode.setAttribute(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.ELEMENT_ATTRIBUTE, RichScriptTags.EQUATION_ELEMENT_ATTRIBUTE_VALUE);

        Element customNodeProperties = document.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.CUSTOM_XML_PROPERTY_TAG_NAME);
        Element displayStyleElement = document.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.ATTR_TAG_NAME);
        displayStyleElement.setAttribute(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.NAME_ATTR, RichScriptTags.DISPLAY_STYLE_ATTRIBUTE);
        displayStyleElement.setAttribute(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PROPERTY_TAG, isDisplayStyle);

        customNodeProperties.appendChild(displayStyleElement);
        mathElementNode.appendChild(customNodeProperties);

        Element mathElementRun = document.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.RUN_OF_TEXT_TAG_NAME);
        Element mathElementText = document.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.TAG_NAME);
        mathElementText.appendChild(document.createCDATASection(mathText));
        mathElementRun.appendChild(mathElementText);
        mathElementNode.appendChild(mathElementRun);

        return mathElementNode;
    }

    /**
     * Only sections numbered above 0 are changed: an empty fragment, or one whose first paragraph
     * has style "code", gets an empty text paragraph in front; section 0 and negative numbers are
     * left alone.
     */
    static void correctSectionStart(Document dom, DocumentFragment xmlFragment, int sectionNumber) {
        if (sectionNumber > 0) {
            // isSectionEmpty is evaluated first, so isSectionStartCode, which reads the first
            // child without a null check, only runs on a non-empty fragment.
            if (isSectionEmpty(xmlFragment) || isSectionStartCode(xmlFragment)) {
                insertEmptyTextParagraph(dom, xmlFragment);
            }
        }
    }

    private static void insertEmptyTextParagraph(Document dom, DocumentFragment xmlFragment) {
        DocumentFragment newParagraph = createTextParagraph(dom, "");

        // For an empty fragment getFirstChild() is null, and insertBefore with a null reference
        // appends, so the new paragraph becomes the only child.
        xmlFragment.insertBefore(newParagraph, xmlFragment.getFirstChild());
    }

    private static boolean isSectionEmpty(DocumentFragment xmlFragment) {
        return (xmlFragment.getFirstChild() == null);
    }

    private static boolean isSectionStartCode(DocumentFragment xmlFragment) {
        // Expects the first child to be a w:p whose first child is w:pPr whose first child is
        // w:pStyle, the layout both createTextParagraph methods build.
        Element firstParagraph = (Element) xmlFragment.getFirstChild();
        Element firstParagraphProperties = (Element) firstParagraph.getFirstChild();
        Element firstParagraphStyle = (Element) firstParagraphProperties.getFirstChild();
        return firstParagraphStyle.getAttribute(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PROPERTY_TAG).equals("code");
    }

    /**
     * Same layout as the walker's createTextParagraph without the monospace option: w:p with
     * w:pPr/w:pStyle "text", then w:r/w:t holding text.
     */
    private static DocumentFragment createTextParagraph(Document dom, String text) {
        DocumentFragment paragraphFragment = dom.createDocumentFragment();

        Element paragraph = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PARAGRAPH_TAG_NAME);
        Element paragraphProperties = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PARAGRAPH_PROPERTY_TAG_NAME);
        Element paragraphStyle = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PARAGRAPH_STYLE_TAG_NAME);
        paragraphStyle.setAttribute(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.PROPERTY_TAG, "text");
        paragraphProperties.appendChild(paragraphStyle);
        paragraph.appendChild(paragraphProperties);
        Element paragraphRun = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.RUN_OF_TEXT_TAG_NAME);
        Element paragraphRunText = dom.createElement(RichScriptTags.NAMESPACE_TAG + ":" + RichScriptTags.TAG_NAME);
        Text paragraphText = dom.createTextNode(text);
        paragraphRunText.appendChild(paragraphText);
        paragraphRun.appendChild(paragraphRunText);
        paragraph.appendChild(paragraphRun);

        paragraphFragment.appendChild(paragraph);

        return paragraphFragment;
    }
}
