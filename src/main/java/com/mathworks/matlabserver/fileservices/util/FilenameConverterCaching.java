/*
 * Configures the base converter with one mount point and one separator for both server and worker,
 * defaulting to the platform separator.
 */
package com.mathworks.matlabserver.fileservices.util;

import java.io.File;

public class FilenameConverterCaching extends FilenameConverterBase{
    public FilenameConverterCaching(String mountPoint){
        this(mountPoint, File.separator);
    }
    public FilenameConverterCaching(String mountPoint, String fileSeparator){
        super(mountPoint, mountPoint, fileSeparator, fileSeparator);
    }
}
