/*
 * Packs a collection of files into one entry of an outer zip stream; that entry's data is itself a
 * zip archive, with each file added as its own entry by FileZipEntryWriter.
 */
package com.mathworks.toolbox.distcomp.util.zip;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZipEntryWriter that writes the given files into a nested zip stream stored under a single
 * ZipEntry
 */
public class DirectoryZipEntryWriter implements ZipEntryWriter {
   private Collection<File> fFiles;
   private String fZipEntryName;

   public DirectoryZipEntryWriter(Collection<File> files, String zipEntryName) {
      fFiles = files;
      fZipEntryName = zipEntryName;
   }

   @Override
   public void writeEntry(ZipOutputStream zipStream) throws IOException {
      ZipEntry zipDirectoryEntry = new ZipEntry(fZipEntryName);
      zipStream.putNextEntry(zipDirectoryEntry);

      // The inner stream writes into the outer one, so its bytes become the data of the entry just
      // opened.
      ZipOutputStream directoryZipStream = new ZipOutputStream(zipStream);
      try {
         for (File directoryChild : fFiles) {
            FileZipEntryWriter fileEntryWriter = new FileZipEntryWriter(directoryChild);
            fileEntryWriter.writeEntry(directoryZipStream);
         }
      } finally {
         // finish, not close, completes the inner archive and leaves the outer stream open for
         // closeEntry below.
         directoryZipStream.finish();
         directoryZipStream.flush();
      }
      zipStream.closeEntry();
   }
}
