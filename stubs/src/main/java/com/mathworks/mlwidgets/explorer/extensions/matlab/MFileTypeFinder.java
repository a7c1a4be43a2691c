/*
 * Stand-in for the host's file browser: tells a script from a function or class by the file's
 * first line of code (one that is not blank or a comment).
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class MFileTypeFinder {
    private MFileTypeFinder() {
    }

    public static MFileType findMFileType(FileSystemEntry entry) {
        try {
            for (String line : Files.readAllLines(Paths.get(entry.getLocation().toString()), StandardCharsets.UTF_8)) {
                final String code = line.trim();
                if (code.isEmpty() || code.startsWith("%")) {
                    continue;
                }
                if (code.matches("function\\b.*")) {
                    return MFileType.FUNCTION;
                }
                if (code.matches("classdef\\b.*")) {
                    return MFileType.CLASS;
                }
                return MFileType.SCRIPT;
            }
        } catch (IOException e) {
            // An unreadable file is taken as a script, as an empty one is.
        }
        return MFileType.SCRIPT;
    }
}
