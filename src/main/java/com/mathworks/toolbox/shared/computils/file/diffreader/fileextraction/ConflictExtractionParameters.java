/*
 * Supplies the conflicted input file and the two files that extraction writes.
 */
package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction;

import java.io.File;

public interface ConflictExtractionParameters {

    File getMineFile();

    File getTheirsFile();

    File getConflictedFile();

}
