/*
 * Stand-in for the host's Swing widget library: a file chooser filter that accepts folders and the
 * files whose names match one of its patterns (such as "*.settings").
 */
package com.mathworks.mwswing;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Paths;

import javax.swing.filechooser.FileFilter;

public abstract class FilePatternFilter extends FileFilter {
    public abstract String[] getPatterns();

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        for (String pattern : getPatterns()) {
            if (FileSystems.getDefault().getPathMatcher("glob:" + pattern).matches(Paths.get(file.getName()))) {
                return true;
            }
        }
        return false;
    }
}
