package com.mathworks.helpsearch.index;

import java.io.File;

public interface LocalizedFileLocator {

    /**
     * Finds and returns a localized page file path, if available.
     *
     * @param parentPath the path of the folder containing the page
     * @param relPath the relative path to the page
     * @return a locale specific file path
     */
    String findLocalizedFile(File parentPath, String relPath);

    /**
     * Returns the path with the locale suffix removed, or unchanged if none.
     */
    String getUnlocalizedFileName(String path);

    /**
     * Variant that resolves the name within the file's own parent folder.
     */
    File findLocalizedFile(File path);

}
