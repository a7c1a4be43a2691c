/*
 * Template for building help paths of any type T: buildHelpPath asks the subclass for a base path,
 * then cleans the extra parts and has the subclass append them. The protected final helpers give
 * subclasses access to HelpLocation's protected methods.
 */
package com.mathworks.helpsearch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class HelpPathBuilder<T> {
    
    final T buildHelpPath(T docRoot, HelpLocation location, String ... pathParts) {
        T basePath = createBasePath(docRoot, location);
        // A null base is returned as null and the parts are ignored, and with no parts the base is
        // returned unchanged.
        if (basePath!=null && pathParts.length > 0) {
            List<String> correctedParts = correctPathParts(pathParts);
            return appendPathParts(basePath, correctedParts);
        } else {
            return basePath;
        }
    }
    
    private List<String> correctPathParts(String[] pathParts) {
        List<String> corrected = new ArrayList<String>(pathParts.length);
        for (String pathPart : pathParts) {
            // Strips all leading and trailing slashes but keeps inner ones, so "//a/b/" becomes
            // "a/b".
            corrected.add(pathPart.replaceFirst("^/*(.*?)/*$", "$1"));
        }
        return corrected;
    }
    
    protected abstract T createBasePath(T docRoot, HelpLocation location);
    
    protected abstract T appendPathParts(T path, List<String> pathParts);
    
    protected final List<String> getRelativePathParts(HelpLocation location) {
        return location.getRelativePathParts();
    }
    
    protected final File getHelpLocationFile(File docRoot, HelpLocation location) {
        return location.toFile(docRoot);
    }

}
