/*
 * Decides whether a URL names a file ending in one of a configured list of extensions.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FileExtensionFilterHelper {
	
	private List extensions = new ArrayList();
	
	public FileExtensionFilterHelper () {
		this(null);
	}
	
	public FileExtensionFilterHelper(String extensionsString) {
		
		if (extensionsString != null && extensionsString.length() > 0) {
			if (extensionsString.charAt(0) != '.') {
				extensionsString = "." + extensionsString;
			}
			
			// Makes every entry start with a dot: "txt,.html,js" becomes ".txt,.html,js", then
			// ".txt,html,js", then ".txt,.html,.js", which splits into three suffixes. Spaces are
			// not trimmed.
			String[] extArray = extensionsString.replace(",.", ",").replace(",", ",.").split(",");
			extensions = Arrays.asList(extArray);
			
		} else {
			extensions = new ArrayList();
		}
		
	}
	
	public boolean isAllowed(String url) {
		// Directory-style URLs are rejected, and when no extensions are configured every URL is
		// rejected.
		if (url.endsWith("/")) {
			return false;
		}
		
		for (Iterator iterator = extensions.iterator(); iterator.hasNext();) {
			String extension = (String) iterator.next();
			if (url.endsWith(extension)) {
				return true;
			}				
		}
		
		return false;
	}
	
}
