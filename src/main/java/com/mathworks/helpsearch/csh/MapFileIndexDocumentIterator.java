/*
 * Indexes every map file under an item's help location. The directory tree is searched for map
 * files whose names lack a locale suffix, and each one becomes a bundle. Each key in a bundle
 * becomes a document holding the map file path, the key and the target path, with both paths
 * relative to the help location.
 */
package com.mathworks.helpsearch.csh;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.IndexDocument;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.LinkedList;
import java.util.List;

public class MapFileIndexDocumentIterator extends CshIndexDocumentIterator {
    public MapFileIndexDocumentIterator(File docRoot, DocSetItem docSetItem, DocLanguage language) {
        super(docRoot, docSetItem, language);
    }

    protected List<CshFileBundle> findCshFiles(File helpLocation) {
        List<CshFileBundle> mapFiles = new LinkedList<CshFileBundle>();
        inspectDirectory(helpLocation, mapFiles);
        return mapFiles;
    }

    /**
     * Recurses into subdirectories before adding this directory's own map files, so deeper files
     * come first in the list. A missing or unreadable directory adds nothing.
     */
    private void inspectDirectory(File directory, List<CshFileBundle> mapFileList) {
        File[] subDirectories = directory.listFiles(new SubDirectoryFilter());
        // Missing or unreadable directory
        if (subDirectories == null) {
            return;
        }
        for (File subDirectory : subDirectories) {
            inspectDirectory(subDirectory, mapFileList);
        }

        File[] mapFiles = directory.listFiles(new MapFileFilter());
        if (mapFiles == null) {
            return;
        }
        for (File mapFile : mapFiles) {
            mapFileList.add(new CshFileBundle(mapFile, getLanguage()));
        }
    }

    private static class SubDirectoryFilter implements FileFilter {
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    }

    private static class MapFileFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            // Accepts names ending in 'map' after any one character, such as 'help.map'. It
            // rejects 'help_ja_JP.map', because the lookbehind excludes a lowercase_UPPERCASE
            // two-letter suffix.
            return name.matches(".*(?<!_[a-z]{2}_[A-Z]{2}).map$");
        }
    }

    protected IndexDocument<CshSearchField> createIndexDocument(File cshFile, String key, String value) {
        String relativeMapFilePath = getRelativePathToCshFile(cshFile);

        File parentFile = cshFile.getParentFile();
        // Targets are resolved against the map file's directory without normalizing, so 'x.html'
        // in ref/help.map gives 'ref/x.html'.
        File targetFile = parentFile == null ? new File(value) : new File(parentFile, value);
        String relativeTargetPath = getRelativePathToCshFile(targetFile);

        IndexDocument<CshSearchField> document = new IndexDocument<CshSearchField>();
        document.addFieldValue(CshSearchField.MAP_FILE_PATH, relativeMapFilePath);
        document.addFieldValue(CshSearchField.MAP_KEY, key);
        document.addFieldValue(CshSearchField.CSH_TARGET, relativeTargetPath);
        return document;
    }
}
