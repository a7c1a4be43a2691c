/*
 * Captures the text of the HTML title element and stores the first collected value as the
 * document's title tag; collection itself is done by the superclass.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlTagInfo;

import java.util.List;

public class TitleTagFragmentHandler extends TagContentFragmentHandler {
    public String[] getEnclosingTagNames() {
        return new String[]{"title"};
    }

    public boolean useHandler(XmlTagInfo xmlTag) {
        // Case-insensitive, so TITLE and Title are accepted too.
        return xmlTag.getTagName().equalsIgnoreCase("title");
    }

    public void populateDocument(DocumentationDocument fDocument) {
        List<String> contents = getTagContents();
        // With no collected contents the document's title tag is left untouched.
        if (!contents.isEmpty()) {
            fDocument.setTitleTag(getTagContents().get(0));
        }
    }
}
