/*
 * Represents a help location as a list of path segments relative to a documentation root. Strings
 * are split on slashes or backslashes and empty or null segments are dropped, so differently
 * written paths compare equal. The segments are resolved against a root directory for file access
 * and joined back with a chosen separator for display.
 */
package com.mathworks.helpsearch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RelativeHelpLocation extends HelpLocation {

    private final List<String> pathParts;

    public RelativeHelpLocation(String path) {
        // Splits on any run of / or \ characters, e.g. "/a\\b//c" gives "", "a", "b", "c"; the
        // leading empty segment is dropped by the list constructor.
        this(path.split("[\\\\/]+"));
    }

    public RelativeHelpLocation(String[] pathParts) {
        this(Arrays.asList(pathParts));
    }

    public RelativeHelpLocation(List<String> pathParts) {
        this.pathParts = new ArrayList<String>(pathParts.size());
        for (String pathPart : pathParts) {
            // Dropping empty and null segments keeps equals and toString independent of doubled or
            // leading separators.
            if (pathPart != null && !pathPart.isEmpty()) {
                this.pathParts.add(pathPart);
            }
        }
    }

    @Override
    protected List<String> getRelativePathParts() {
        return Collections.unmodifiableList(pathParts);
    }

    @Override
    protected File toFile(File docRoot) {
        // With no segments the root directory itself is returned.
        File helpLocationFile = docRoot;
        for (String pathPart : pathParts) {
            helpLocationFile = new File(helpLocationFile, pathPart);
        }
        return helpLocationFile;
    }

    @Override
    public Collection<List<String>> getLookupPaths() {
        // A relative location has exactly one lookup path: its own segments.
        Collection<List<String>> paths = new ArrayList<List<String>>(1);
        paths.add(getRelativePathParts());
        return paths;
    }

    @Override
    public String toString() {
        return toString("/");
    }

    /**
     * E.g. segments a, b, c with separator "\\" give "a\\b\\c"; no segments give "".
     */
    public String toString(String separator) {
        if (pathParts.isEmpty()) {
            return "";
        }
        StringBuilder path = new StringBuilder(pathParts.get(0));
        for (int i = 1; i < pathParts.size(); i++) {
            path.append(separator).append(pathParts.get(i));
        }
        return path.toString();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof RelativeHelpLocation) && pathParts.equals(((RelativeHelpLocation) obj).pathParts);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal segment lists always join to the same "/" string.
        return toString().hashCode();
    }
}
