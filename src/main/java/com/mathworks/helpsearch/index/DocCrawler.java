package com.mathworks.helpsearch.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Follows links starting from index.html. The landing page is offered once; every later page comes
 * from links in indexed documents.
 */
public class DocCrawler implements DocTraversalStrategy
{
    private static final String LANDING_PAGE = "index.html";
    
    private final Set<String> fVisitedDocs = new HashSet<String>();
    private final LocalizedFileLocator fFileLocator;

    private boolean fLandingPageVisited = false;

    DocCrawler(LocalizedFileLocator fileLocator)
    {
        fFileLocator = fileLocator;
    }

    public Collection<String> updateAfterDocument(DocumentationDocument lastDocument, boolean indexed)
    {
        // Paths are stored unlocalized, so a localized page and its base page count as one visit.
        String relPath = getUnlocalizedFileName(lastDocument.getRelativePath());
        fVisitedDocs.add(relPath);
        // A document that was not indexed is still marked visited, but its links are not followed.
        if (indexed) {
            List<String> newDocs = new LinkedList<String>();
            for (String link : lastDocument.getOutgoingLinks()) {
                String unlocalizedLink = getUnlocalizedFileName(link);
                // links that refer to points outside of this help tree, identified
                // by checking for the string "//" in the link, and links that refer to
                // pages that have already been or are in the process of being indexed
                // should not be processed.
                if (!unlocalizedLink.contains("//") && !fVisitedDocs.contains(unlocalizedLink)) {
                    // Links are checked only against documents already processed. The same link
                    // can be returned more than once if it appears twice or on several pages
                    // before it is visited.
                    newDocs.add(unlocalizedLink);
                }
            }
            return newDocs;
        } else {
            return Collections.emptyList();
        }
    }

    private String getUnlocalizedFileName(String path)
    {
        return fFileLocator == null ? path : fFileLocator.getUnlocalizedFileName(path);
    }

    public Collection<String> getPendingDocuments()
    {
        // Every call after the first returns empty.
        if (!fLandingPageVisited) {
            fLandingPageVisited = true;
            List<String> docs = new ArrayList<String>(1);
            docs.add(LANDING_PAGE);
            return docs;
        } else {
            return Collections.emptyList();
        }
    }
}
