/*
 * Stand-in for the host editor's paths of code files: a protected file (.p) stands for its code
 * file (.m) of the same name, and paths are made absolute.
 */
package com.mathworks.mde.editor;

import com.mathworks.util.AbsoluteFile;

import java.io.File;

public final class MFilePathUtil {
    private MFilePathUtil() {
    }

    public static AbsoluteFile accountForPFilesAndMakeAbsolute(File file) {
        return new AbsoluteFile(new File(mFileToSystemPathWithPFileMapping(file.getPath())));
    }

    public static String mFileToSystemPathWithPFileMapping(String fileName) {
        String path = fileName.endsWith(".p") ? fileName.substring(0, fileName.length() - 2) + ".m" : fileName;
        return new File(path).getAbsolutePath();
    }

    public static String getFullPathname(String fileName) {
        return new File(fileName).getAbsolutePath();
    }
}
