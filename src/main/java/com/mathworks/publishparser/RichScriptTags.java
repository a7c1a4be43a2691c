/*
 * Holds the element and attribute names for the Word-style XML built by RichScriptUtils; each is
 * written as NAMESPACE_TAG, a colon and the name, so "w" + ":" + "p" gives "w:p".
 * RichScriptParagraphWalker writes the same names as string literals, so changing a value here
 * does not change its output.
 */
package com.mathworks.publishparser;

public class RichScriptTags {

    /**
     * Namespace, root and body tag
     */
    public static final String NAMESPACE_URL = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    public static final String NAMESPACE_TAG = "w";
    public static final String ROOT_TAG_NAME = "document";
    public static final String BODY_TAG_NAME = "body";

    /**
     * Tags for paragraph properties
     */
    public static final String PARAGRAPH_TAG_NAME = "p";
    public static final String PARAGRAPH_PROPERTY_TAG_NAME = "pPr";
    /**
     * Used as the w:val attribute both for a paragraph's style and for the displayStyle value in
     * an equation's w:attr.
     */
    public static final String PROPERTY_TAG = "val";

    /**
     * Tags for text properties
     */
    public static final String PARAGRAPH_STYLE_TAG_NAME = "pStyle";
    public static final String RUN_OF_TEXT_TAG_NAME = "r";
    public static final String RUN_OF_TEXT_PROPERTY_TAG_NAME = "rPr";
    public static final String TAG_NAME = "t";
    public static final String BOLD_TAG_NAME = "b";
    public static final String ITALIC_TAG_NAME = "i";

    /**
     * Tags for font type properties
     */
    public static final String RUN_OF_FONT = "rFonts";
    public static final String FONT_TYPE_TAG = "cs";
    public static final String MONOSPACE_TAG = "monospace";

    /**
     * Tags for List properties
     */
    public static final String NUMBER_ID_TAG = "numId";
    public static final String NUMBER_PROPERTY_TAG = "numPr";
    /**
     * Paragraph style value the walker writes for list items.
     */
    public static final String LIST_FORMAT_VALUE = "ListParagraph";
    /**
     * numId values the walker's list branches write: "2" for numbered lists and "1" for bulleted
     * ones.
     */
    public static final String NUMBERED_LIST_VALUE = "2";
    public static final String BULLETED_LIST_VALUE = "1";

    /**
     * Tags for hyperlinks properties
     */
    public static final String HYPERLINK_TAG = "hyperlink";
    public static final String DOC_LOCATION_ATTRIBUTE = "docLocation";

    /**
     * Custom xml tags for math blocks
     */
    public static final String CUSTOM_XML_TAG_NAME = "customXml";
    public static final String ELEMENT_ATTRIBUTE = "element";
    public static final String EQUATION_ELEMENT_ATTRIBUTE_VALUE = "equation";
    public static final String CUSTOM_XML_PROPERTY_TAG_NAME = "customXmlPr";
    public static final String ATTR_TAG_NAME = "attr";
    public static final String NAME_ATTR = "name";
    /**
     * Name given to the w:attr whose w:val says whether an equation is shown in display style.
     */
    public static final String DISPLAY_STYLE_ATTRIBUTE = "displayStyle";
}
