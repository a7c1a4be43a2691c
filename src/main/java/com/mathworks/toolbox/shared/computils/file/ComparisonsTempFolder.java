/*
 * On construction, creates a uniquely named directory with the prefix tmp beneath
 * ComparisonsTempDirManager.getRootDir(). cleanUp deletes it with all its contents through
 * FileDeleter.
 */
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A new, empty folder of its own under the comparisons temp folder, removed by cleanUp.
 */
public class ComparisonsTempFolder extends File {
    public ComparisonsTempFolder() throws IOException {
        super(Files.createTempDirectory(ComparisonsTempDirManager.getRootDir().toPath(), "tmp").toString());
    }

    public void cleanUp() throws IOException {
        FileDeleter.deleteFile(this);
    }
}
