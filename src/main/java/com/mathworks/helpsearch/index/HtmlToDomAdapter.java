package com.mathworks.helpsearch.index;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * An object that provides a simple method for parsing HTML from an {@link 
 * InputStream} and returning the DOM representation of it.
 */
public interface HtmlToDomAdapter
{
	/**
	 * Parses the HTML from the given {@link InputStream} and creates a DOM.  If the
	 * HTML is not well formed as an XML document, this method should 
	 * attempt to recover to the greatest extent possible and return
	 * a DOM of what the file probably meant to be.
	 * 
	 * @param is the <code>InputStream</code> from which HTML should be read
	 * @return a <code>Document</code> object that should represent
	 * the contents of the HTML stream
	 */
	Document parseDocument(InputStream is);
}
