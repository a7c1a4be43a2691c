package com.mathworks.helpsearch.index;

/**
 * A reader for the specific type of data encountered for a handled part of a document.
 * Elements and characters are appended independently, marking where tags fall
 * in text and where different categories of text are.
 *
 */
public interface XmlFragmentReader {

    /***
     * True if the handling of the entity should continue.
     */
    boolean continueHandling();


    /*** Start element within the content for the entity.
     *
     * @param tag The XML tag information for where the text falls.
     */
    void startElement(XmlTagInfo tag);

    /** Text characters within the content for the entity.
     *
     * @param tag The XML tag information for where the text falls.
     * @param chars The string with the characters.
     */
    void characters(XmlTagInfo tag, String chars);

    /** End element within the content for the entity.
     *
     * @param tag The XML tag information for where the text falls.
     */
    void endElement(XmlTagInfo tag);
}
