package com.mathworks.helpsearch.index;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;

/**
 * An object that provides a simple method for parsing a file and
 * returning the DOM representation of it.
 */
public interface DomDocumentBuilder
{
	/**
	 * Parses the given file and creates a DOM for its contents.  If the
	 * file is not well formed as an XML document, this method should 
	 * attempt to recover to the greatest extent possible and return
	 * a DOM of what the file probably meant to be.
	 * 
	 * @param file the file to be parsed and converted into a DOM
	 * @return a <code>Document</code> object that should represent
	 * the contents of the file
	 */
	Document toDomDocument(File file) throws IOException;
}
