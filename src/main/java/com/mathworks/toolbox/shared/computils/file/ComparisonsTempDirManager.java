/*
 * Hands out one shared MatlabComparisons directory under the JVM temp directory and creates it on
 * demand; deleteOnExit removes it at exit only if it is then empty.
 */
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.io.IOException;

public class ComparisonsTempDirManager
{
    private static final File ROOT_TEMP_DIR;

    static
    {
        String tempdirPath = System.getProperty("java.io.tmpdir");
        ROOT_TEMP_DIR = new File(tempdirPath + File.separator + "MatlabComparisons");
        ROOT_TEMP_DIR.deleteOnExit();
    }

    private ComparisonsTempDirManager()
    {
    }

    /**
     * Synchronized so concurrent callers don't race on creation; the directory is recreated on any
     * call if it has gone missing.
     */
    public static synchronized File getRootDir() throws IOException
    {
        FileUtil.makeDirIfItDoesNotExist(ROOT_TEMP_DIR);
        return ROOT_TEMP_DIR;
    }
}
