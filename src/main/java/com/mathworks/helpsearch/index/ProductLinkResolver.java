package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.product.DocSetItem;

import java.io.File;

public class ProductLinkResolver implements LinkResolver {

    private final File fDocRoot;
    private final File fHelpLoc;
    private final File fFromDir;

    public ProductLinkResolver(File docRoot, DocSetItem docSetItem, String relPath) {
        // Canonical paths let the equals checks in getRelativePathFromProduct match despite ".."
        // segments or differing spellings.
        fDocRoot = makeCanonical(docRoot);
        fHelpLoc = makeCanonical(docSetItem.getHelpLocation().buildHelpPath(fDocRoot, new FileHelpPathBuilder()));
        File fromDir = new File(fHelpLoc, relPath);
        // A relPath naming a file, or one that does not exist, is replaced by its parent folder.
        // Links then resolve from the page's folder.
        if (!fromDir.isDirectory()) {
            fromDir = fromDir.getParentFile();
        }
        fFromDir = makeCanonical(fromDir);
    }

    @Override
    public DocLink resolveLink(String toRelPath, String label) {
        File toFile = makeCanonical(new File(fFromDir, toRelPath));
        return getRelativePathFromProduct(toFile, label);
    }

    private static File makeCanonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (Exception e) {
            // Falls back to the non-canonical file, so later equality checks may not match.
            return file;
        }
    }

    /**
     * Returns the link to the file based on the file's parent paths relative to the product, or {@code null} if the file
     * is not part of the product.
     *
     * @param file the file path to get the link for
     * @param label the label of the link
     * @return the link to the file relative to the product, or {@code null} if the file is not part of the product
     */
    private DocLink getRelativePathFromProduct(File file, String label) {
        StringBuilder relPath = new StringBuilder();
        // Walks upward, prepending names. helpLoc is tested before docRoot, so a page inside this
        // product is IN_PRODUCT. With helpLoc /d/p, /d/p/ug/a.html gives "ug/a.html" IN_PRODUCT,
        // and /d/q/b.html gives "q/b.html" CROSS_PRODUCT. A target equal to helpLoc gives an empty
        // path.
        for (File current = file; current != null; current = current.getParentFile()) {
            if (current.equals(fHelpLoc)) { // The file is a sub-path (or the same) as the product helpLoc.
                return new DocLink(DocLink.Location.IN_PRODUCT, relPath.toString(), label);
            } else if (current.equals(fDocRoot)) { // The file is a sub-path (or the same) as the docroot.
                return new DocLink(DocLink.Location.CROSS_PRODUCT, relPath.toString(), label);
            }
            if (relPath.length() > 0) {
                relPath.insert(0, '/');
            }
            relPath.insert(0, current.getName());
        }
        return null; // The file is not part of the docroot or the product.
    }

}
