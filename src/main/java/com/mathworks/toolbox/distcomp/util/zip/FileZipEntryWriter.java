/*
 * Writes one file as a single zip entry and streams the file's bytes into the given zip stream.
 */
package com.mathworks.toolbox.distcomp.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * ZipEntryWriter that writes a single file to a zip stream
 */
public class FileZipEntryWriter implements ZipEntryWriter {

   private File fFile;

   public FileZipEntryWriter(File file) {
      fFile = file;
   }

   @Override
   public void writeEntry(ZipOutputStream zipOutputStream) throws IOException {
      FileInputStream fileInput = new FileInputStream(fFile);
      try {
         // The entry name is only the file's base name, and ZipOutputStream throws a ZipException
         // for a repeated name.
         ZipEntry fileEntry = new ZipEntry(fFile.getName());
         zipOutputStream.putNextEntry(fileEntry);
         IOUtils.copyLarge(fileInput, zipOutputStream);
         zipOutputStream.closeEntry();
      } finally {
         // Only the file input is closed here, even when writing fails; the zip stream stays open
         // for the caller.
         fileInput.close();
      }
   }
}
