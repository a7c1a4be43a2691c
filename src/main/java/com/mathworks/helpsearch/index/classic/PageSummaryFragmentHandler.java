package com.mathworks.helpsearch.index.classic;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

/**
 * We use a PageSummaryFragmentHandler to get the oneline summary for Doc pages
 *
 */
public class PageSummaryFragmentHandler implements XmlFragmentHandler, XmlFragmentReader {

	// Summary contains only characters, no sub elements, so the characters
	// are concatenated into a single string.
	private String fRefPageSummary = "";

	@Override
	public String[] getEnclosingTagNames() {
		return new String[] { "span" };
	}

	@Override
	public boolean useHandler(XmlTagInfo xmlTag) {
		// Handle the tag with class "h1purpose"
		String id = xmlTag.getAttribute("class");
		// Matches on the class attribute alone, with the exact value "h1purpose"; a class list
		// with more names does not match.
		return (id != null) && id.equals("h1purpose");
	}

	@Override
	public boolean continueHandling() {
		return false;
	}

	@Override
	public void startElement(XmlTagInfo tag) {
		// Nothing to do
	}

	@Override
	public void characters(XmlTagInfo tag, String chars) {
		// Text from every matching fragment is joined with no separator.
		fRefPageSummary += chars;
	}

	@Override
	public void endElement(XmlTagInfo tag) {
		// Nothing to do
	}

	@Override
	public XmlFragmentReader startFragment(XmlTagInfo tag) {
		return this;
	}

	@Override
	public void endFragment(XmlTagInfo tag) {
		// Nothing to do

	}

	private String getPageSummary() {
		return fRefPageSummary;
	}

	@Override
	public void populateDocument(DocumentationDocument doc) {
		// Only fills an empty slot, and gives an empty string when no matching tag was seen.
		if (doc.getPageSummary() == null) {
			doc.setPageSummary(getPageSummary());
		}
	}

}
