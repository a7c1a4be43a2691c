/*
 * Adds folder-based native library lookup to URLClassLoader. When classes it defines call
 * System.loadLibrary, findLibrary maps the name to the platform file name and checks each folder
 * in the given order.
 */
package com.mathworks.toolbox.parallel.hadoop;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A class loader over the given class path that also finds native libraries in the given
 * folders, so that the classes it loads can load the cluster MATLAB's libraries.
 */
public final class NativeURLClassLoader extends URLClassLoader {

    private final String[] fLibraryPath;

    public NativeURLClassLoader(final URL[] classpath, final String[] libraryPath, final ClassLoader parent) {
        super(classpath, parent);
        // Copied, so later changes to the caller's array do not change the search.
        fLibraryPath = libraryPath.clone();
    }

    /**
     * The first folder that holds the library wins; null lets the JVM search its own library
     * path.
     */
    @Override
    protected String findLibrary(final String libname) {
        // For example, foo becomes libfoo.so on Linux or foo.dll on Windows.
        final String fileName = System.mapLibraryName(libname);
        for (final String folder : fLibraryPath) {
            final File library = new File(folder, fileName);
            if (library.isFile()) {
                return library.getAbsolutePath();
            }
        }
        return null;
    }
}
