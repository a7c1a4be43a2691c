package com.mathworks.helpsearch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents an immutable absolute help file that can
 * be loaded from anywhere.  It can't find its DocRoot
 */
public class AbsoluteHelpLocation extends HelpLocation {
    private final File file;

    /**
     * Create an absolute help location from an absolute file
     * @param file The path to use.  Must be absolute.
     */
    public AbsoluteHelpLocation(File file) {
        this.file = file;
    }

    /**
     * Returns null as no docroot is needed to reconstruct the file path.
     * @return null
     */
    @Override
    protected List<String> getRelativePathParts() {
        return null;
    }

    /**
     * Returns the absolute file path of this help location.  The passed
     * in docRoot is ignored because this class is already absolute.
     * @param docRoot The docRoot, ignored in this case
     * @return The file path
     */
    @Override
    protected File toFile(File docRoot) {
        return file;
    }

    /**
     * Gets the lookup paths for this help file.  This will be
     * a single resource that is the non-parents absolute path
     * elements.
     * @return The help locations
     */
    @Override
    public Collection<List<String>> getLookupPaths() {
        // Walks from the file up to the root, putting each name in front, so /a/b/c.html gives [a,
        // b, c.html]. The root's empty name is skipped.
        List<String> path = new LinkedList<String>();
        File current = file;
        while(current != null) {
            String name = current.getName();
            if(!name.isEmpty()) {
                path.add(0, current.getName());
            }
            current = current.getParentFile();
        }
        // There is always exactly one lookup path, so the list is sized 1.
        Collection<List<String>> paths = new ArrayList<List<String>>(1);
        paths.add(path);
        return paths;
    }

    @Override
    public String toString() {
        return file.toString();
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both follow the wrapped File, so two locations for the same path
        // are equal.
        return obj instanceof AbsoluteHelpLocation && ((AbsoluteHelpLocation)obj).file.equals(file);
    }
}
