/*
 * Turns each breadcrumb container div into a chain of ResultCategory objects and stores them on
 * the document. Within a fragment, startElement resolves each anchor's href against the page's
 * directories and records its path and id, and characters collects its label. endElement then
 * builds a category whose first constructor argument is the previous one, so the chain ends at the
 * last accepted link. endFragment keeps only that last category, giving one per container, and two
 * flags note unused or blank labels. populateDocument copies the results only when the document
 * has no breadcrumbs yet.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.CategoryUtils;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.IndexUtils;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;
import com.mathworks.helpsearch.product.DocSetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class BreadCrumbFragmentHandler implements XmlFragmentHandler,
                                           XmlFragmentReader {
    private final List<ResultCategory> fBreadCrumbs = new ArrayList<ResultCategory>();
    private final String[] fDocDirs;
    private final DocSetItem fDocSetItem;

    private String fRelPath;
    private String fId;
    private StringBuilder fLabel;

    private ResultCategory fCurrentCategory;
    private boolean fUnused = false;
    private boolean fMalformed = false;

    BreadCrumbFragmentHandler(final DocSetItem docSetItem, final String docPath) {
        fDocSetItem = docSetItem;
        // Used to resolve each breadcrumb href relative to the page being indexed.
        fDocDirs = IndexUtils.getDirectoriesForFilePath(docPath);
    }

    public String[] getEnclosingTagNames() {
        return new String[]{"div"};
    }

    public boolean useHandler(final XmlTagInfo xmlItem) {
        return DocCenterHtmlTagUtils.isBreadCrumbContainerTag(xmlItem);
    }

    public boolean continueHandling() {
        return false;  // exclude any nested content
    }

    public XmlFragmentReader startFragment(final XmlTagInfo location) {
        // Each container starts a fresh chain, so links from an earlier breadcrumb never become
        // parents here.
        fCurrentCategory = null;
        return this;
    }

    public void startElement(final XmlTagInfo xmlItem) {
        if (xmlItem.getTagName().equals("a")) {
            fLabel = new StringBuilder();

            String href = xmlItem.getAttribute("href");
            href = IndexUtils.resolveRelativePath(href, fDocDirs);
            // A rejected link still gets a label buffer but no id. endElement then skips it, and
            // the chain continues from the previous category.
            if (IndexUtils.includeLinkInBreadCrumb(href)) {
                fRelPath = href;
                fId = CategoryUtils.createIdFromFilePath(fDocSetItem, fRelPath);
            } else {
                fRelPath = null;
                fId = null;
            }
        }
    }

    public void characters(final XmlTagInfo position, final String chars) {
        // Text between anchors, such as separators, arrives while fLabel is null and is ignored.
        if (fLabel != null)
            fLabel.append(chars);
    }

    public void endElement(final XmlTagInfo location) {
        final String tagName = location.getTagName();

        if (tagName.equals("a")) {
            final String label = fLabel.toString();

            if (fId != null) {
                // Both flags stay set for the whole page: once any accepted link in any container
                // matches, they remain true. A blank label still produces a category.
                if (label.startsWith("UNUSED TOPICS FOR"))
                    fUnused = true;
                else if (label.trim().length() == 0)
                    fMalformed = true;

                fCurrentCategory = new ResultCategory(fCurrentCategory, label, fRelPath, fId);
            }

            fLabel = null;
            fRelPath = null;
            fId = null;
        }
    }

    public void endFragment(final XmlTagInfo location) {
        if (fCurrentCategory != null)
            fBreadCrumbs.add(fCurrentCategory);
    }

    private List<ResultCategory> getBreadCrumbs() {
        return Collections.unmodifiableList(fBreadCrumbs);
    }

    private boolean isUnusedCategory() {
        return fUnused;
    }

    private boolean isMalformed() {
        return fMalformed;
    }

    public void populateDocument(final DocumentationDocument doc) {
        List<ResultCategory> current = doc.getBreadCrumbs();

        if (current == null || current.isEmpty()) {
            final List<ResultCategory> breadCrumbs = getBreadCrumbs();

            doc.setBreadCrumbs(breadCrumbs);
            // The list given to the document is a read-only view of this handler's list, not a
            // copy.
            doc.setUnused(isUnusedCategory());
            doc.setBreadCrumbMalformed(isMalformed());
        }
    }
}
