/*
 * Stand-in for the installer's archive extractor: writes an archive entry's stream, as it is (no
 * decoding), to its file.
 */
package com.mathworks.install.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ArchiveInputStreamExtractor {
    public void extract(InputStream in, File target) throws IOException {
        target.getParentFile().mkdirs();
        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
