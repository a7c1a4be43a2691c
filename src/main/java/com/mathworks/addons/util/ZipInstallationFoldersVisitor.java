/*
 * Collects, during a file-tree walk, every directory that holds a regular
 * .addOnMetadata/metadata.xml file into the inherited addOnFiles, then lets the base class decide
 * whether to descend further.
 */
package com.mathworks.addons.util;

import com.mathworks.util.Log;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

public class ZipInstallationFoldersVisitor extends InstallationFoldersVisitor {

	@Override
	public FileVisitResult preVisitDirectory(final Path directory, final BasicFileAttributes attributes) {
		try {
			Path metadataFile = MetadataFileUtils.resolveMetadataFile(directory);
			if (Files.isRegularFile(metadataFile)) {
				addOnFiles.add(directory);
			}

			return super.preVisitDirectory(directory, attributes);
		} catch (IOException ex) {
			ex.printStackTrace();
			Log.logException(ex);
			return FileVisitResult.CONTINUE;
		}
	}
}
