/*
 * An abstract place in the help whose buildHelpPath hands itself and a doc root to a
 * HelpPathBuilder. The builder calls back into getRelativePathParts or toFile, and subclasses
 * supply those along with lookup paths.
 */
package com.mathworks.helpsearch;

import java.io.File;
import java.util.Collection;
import java.util.List;

public abstract class HelpLocation {
    
    public final <T> T buildHelpPath(T docRoot, HelpPathBuilder<T> builder, String ... relativePathParts) {
        return builder.buildHelpPath(docRoot, this, relativePathParts);
    }
    
    protected abstract List<String> getRelativePathParts();
    
    protected abstract File toFile(File docRoot);
    
    public abstract Collection<List<String>> getLookupPaths();

}
