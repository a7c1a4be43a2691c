package com.mathworks.toolbox.distcomp.util.zip;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * API for one or more entries into a zip file
 */
public interface ZipEntryWriter {
   /**
    * Writes zip entries to zipOutputStream
    *
    * @param zipOutputStream zip stream to append to
    * @throws IOException if writing to the stream fails
    */
   void writeEntry(ZipOutputStream zipOutputStream) throws IOException;
}
