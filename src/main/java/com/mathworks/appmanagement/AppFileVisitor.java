/*
 * Collects, during a file-tree walk, each file with the mlappinstall extension whose immediate
 * parent folder is named .addOnMetadata, and always continues the walk. getMlappinstallFiles hands
 * back the field itself, which AppManagementApiImpl reads after Files.walkFileTree returns.
 */
package com.mathworks.appmanagement;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

final class AppFileVisitor extends SimpleFileVisitor<Path> {

	private static final String ADD_ON_METADATA = ".addOnMetadata";
	private static  String FILE_TYPE = "mlappinstall";
	/**
	 * Insertion-ordered, so callers iterate files in the order the walk reached them, and a path
	 * reached twice is kept once.
	 */
	private Set<Path> mlappinstallFiles = new LinkedHashSet<Path>();

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attr) {

	    String filePath = file.toString();
		if (FilenameUtils.isExtension(filePath, FILE_TYPE) && file.getParent().getFileName().toString().equals(ADD_ON_METADATA)) {
			mlappinstallFiles.add(file);
		}

		return FileVisitResult.CONTINUE;
	}

	public Set<Path> getMlappinstallFiles() {
		return mlappinstallFiles;
	}

}
