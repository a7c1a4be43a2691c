/*
 * Maps each kind of add-on folder list to the hidden file name that toString returns.
 */
package com.mathworks.addons.util;

public enum PathFileName {
	FOR_TOOLBOXES(".toolboxFolders"),
	FOR_ZIPS(".zipFolders");

	private final String pathFileName;

	PathFileName(String pathFileName) {
		this.pathFileName = pathFileName;
	}

	@Override
	public String toString() {
		return this.pathFileName;
	}
}
