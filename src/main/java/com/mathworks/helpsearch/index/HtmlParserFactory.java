package com.mathworks.helpsearch.index;

import org.w3c.dom.Document;

/**
 * Creates instances of {@link HtmlParser}.
 */
public interface HtmlParserFactory
{
	/**
	 * Returns a parser bound to one page's DOM; absDocPath names that page's file.
	 */
	HtmlParser createParserForDocument(final Document domDocument, final String absDocPath);
}
