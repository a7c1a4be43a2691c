package com.mathworks.addons.util;

import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Generic hierarchical visitor for gleaning interesting files.
 *
 * @see DefaultFileVisitor
 */

public abstract class InstallationFoldersVisitor extends SimpleFileVisitor<Path>
{
    /**
     * LinkedHashSet keeps the order in which files were visited and drops duplicate paths;
     * getAddOnFiles returns this same live set.
     */
    protected Set<Path> addOnFiles = new LinkedHashSet<Path>();

    public Set<Path> getAddOnFiles()
    {
        return (this.addOnFiles);
    }
}
