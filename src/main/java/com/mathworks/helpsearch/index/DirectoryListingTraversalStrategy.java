/*
 * Walks a directory tree breadth-first under a base directory, handing out the relative paths of
 * .html files one directory at a time. A queue holds relative directory paths ending in "/", with
 * the empty string standing for the base directory. Each call to getPendingDocuments dequeues
 * directories, enqueues their subdirectories, and returns the first nonempty batch of HTML files.
 * Processed documents never add further work.
 */
package com.mathworks.helpsearch.index;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DirectoryListingTraversalStrategy implements DocTraversalStrategy
{
    private final Queue<String> fPendingDirs = new LinkedList<String>();
    private final File fBaseDir;
    private String fCurrentDir;

    public DirectoryListingTraversalStrategy(File baseDir)
    {
        fBaseDir = baseDir;
        fCurrentDir = "";
        // Seeding the queue with the empty path makes the first call list the base directory
        // itself.
        fPendingDirs.add("");
    }

    public Collection<String> updateAfterDocument(DocumentationDocument lastDocument, boolean indexed)
    {
        return Collections.emptyList();
    }

    public Collection<String> getPendingDocuments()
    {
        while (!(fPendingDirs.isEmpty())) {
            fCurrentDir = fPendingDirs.remove();
            updatePendingDirectories();
            Collection<String> docsInCurrentDirectory = findHtmlDocsInCurrentDirectory();
            if (!(docsInCurrentDirectory.isEmpty())) {
                //If there are no html docs in the current directory, go on to the next directory.
                return docsInCurrentDirectory;
            }
        }
        // Once the queue is exhausted, an empty collection is returned from then on.
        return Collections.emptyList();
    }
    

    private void updatePendingDirectories()
    {
        File curDir = getCurrentDirectory();        
        String[] subDirs = curDir.list(new SubDirectoryFileFilter());
        if (subDirs != null) {
            for (String subDir : subDirs) {
                // Paths accumulate from the base, e.g. current "" and subdirectory "ug" give
                // "ug/", and later "ug/" with "ref" gives "ug/ref/".
                fPendingDirs.add(fCurrentDir + subDir + "/");
            }
        }
    }

    private Collection<String> findHtmlDocsInCurrentDirectory() 
    {
        File curDir = getCurrentDirectory();
        String[] htmlFileNames = curDir.list(new HtmlFileFilter());
        // File.list returns null when the path is not a readable directory; that case counts as a
        // directory with no documents.
        if (htmlFileNames != null) {
            List<String> htmlFiles = new LinkedList<String>();
            for (String htmlFileName : htmlFileNames) {
                htmlFiles.add(fCurrentDir + htmlFileName);
            }
            return htmlFiles;
        } else {
            return Collections.emptyList();
        }
    }

    private File getCurrentDirectory()
    {
        return fCurrentDir.length() == 0 ? fBaseDir : new File(fBaseDir, fCurrentDir);
    }


    private static class SubDirectoryFileFilter implements FilenameFilter {
        public boolean accept(File file, String name) {
            return new File(file, name).isDirectory();
        }
    };

    private class HtmlFileFilter implements FilenameFilter
    {
        public boolean accept(File file, String filename)
        {
            return filename.endsWith(".html");
        }
    };
}
