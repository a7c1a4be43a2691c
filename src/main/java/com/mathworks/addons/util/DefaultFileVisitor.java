package com.mathworks.addons.util;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.commons.io.FilenameUtils;

/**
 * Generic visitor that returns all of the files with some arbitrary file extension.
 *
 * @see InstallationFoldersVisitor
 */

public class DefaultFileVisitor extends InstallationFoldersVisitor
{
    /**
     * Set through setFileType before walking. It is compared without the dot and case-sensitively
     * by FilenameUtils.isExtension; null matches only files with no extension.
     */
    private String fileType;

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attributes)
    {
        if (FilenameUtils.isExtension(file.toString(), fileType))
        {
            this.addOnFiles.add(file);
        }

        // Always continues, so the whole tree is walked.
        return (FileVisitResult.CONTINUE);
    }

    public void setFileType(String extension)
    {
        this.fileType = extension;
    }
}
