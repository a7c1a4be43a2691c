package com.mathworks.helpsearch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HybridHelpLocation extends HelpLocation {
    
    private final File localDocRoot;
    private final RelativeHelpLocation relativeLocation;
    
    /**
     * Construct a HelpLocation consisting of both a local docroot, and a relative help location.
     * When the relative location is resolved, always use the specified localDocRoot as the docroot,
     * not the docroot provided by the HelpPathBuilder whilst resolving.
     * @param localDocRoot
     * @param relativeLocation
     */
    public HybridHelpLocation(final File localDocRoot, final RelativeHelpLocation relativeLocation) {
        this.localDocRoot = localDocRoot;
        this.relativeLocation = relativeLocation;
    }

    @Override
    protected List<String> getRelativePathParts() {
        return relativeLocation.getRelativePathParts();
    }

    @Override
    protected File toFile(File docRoot) {
        // The docRoot argument is ignored; the relative location always resolves against
        // localDocRoot.
        return relativeLocation.toFile(localDocRoot);
    }

    @Override
    public Collection<List<String>> getLookupPaths() {
        // A fresh list, so callers can add to it without changing the relative location's
        // collection.
        Collection<List<String>> lookupPaths = new ArrayList<List<String>>();
        lookupPaths.addAll(relativeLocation.getLookupPaths());
        return lookupPaths;
    }
    
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal locations hash alike. A null field throws
        // here.
        return localDocRoot.hashCode() + relativeLocation.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        return obj instanceof HybridHelpLocation
                && ((HybridHelpLocation) obj).localDocRoot.equals(localDocRoot)
                && ((HybridHelpLocation) obj).relativeLocation.equals(relativeLocation);
    }
}
