/*
 * Static helpers for file paths. They convert between slash conventions, create a file together
 * with any missing parent folders, and test whether a file lies under a directory once both are
 * made canonical. A failure to create a directory is reported through a private IOException
 * subclass whose English message, localized message and MATLAB identifier all come from one
 * message ID.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.File;
import java.io.IOException;

/**
 * Various File-related utilities for local and distcomp use
 *
 */
public class FileUtils {
    
    /**
     * Inhibit explicit instantiation of this class
     */
    private FileUtils() {}

    /**
     * Converts the file separators of the other platform convention (forward
     * slash or backslash) to the local file separator.
     * 
     * @param path   Generally a path a user has manually entered
     * @return       A path with the local separator convention
     * @throws       IllegalStateException         This JRE has an
     *                unknown file separator char.
     */
    public static String convertToLocalSeparators(final String path) {
        final char convertToValue;
        final char localSeparator = File.separatorChar;

        // Only the opposite separator is replaced. On Windows 'C:/work/data' becomes
        // 'C:\work\data', on a slash platform 'a\b' becomes 'a/b', and mixed input is normalized
        // the same way.
        switch (localSeparator) {
            case '\\':
                convertToValue = '/';
                break;
            case '/':
                convertToValue = '\\';
                break;
            default:
                throw new IllegalStateException(
                    "Unknown path separator char");
        }

        return path.replace(convertToValue, localSeparator);
    }
    
    /**
     * Create a file.  If the parent folder doesn't exist, it is created.
     * 
     * @param file the filename
     * @throws IOException if a problem occurred while creating or no permission
     */
    public static void createNewFileAndParent(final File file) throws IOException {
        final File parentFile = file.getParentFile();
        // getParentFile is null for a bare name such as 'out.txt', and then nothing is created. A
        // false result from mkdirs counts as failure only when the parent did not already exist.
        if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
            throw new DirectoryCreationFailedException(file);
        }
        file.createNewFile();
    }
    
    /**
     * An exception representing a failure to create a directory.
     *
     */
    private static final class DirectoryCreationFailedException extends IOException implements 
            I18nMatlabIdentifiedException {
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;
        
        /**
         * Constructor.
         * 
         * @param directory the file whose directory wasn't created
         */
        private DirectoryCreationFailedException(final File directory) {
            
            // The message ID is built from the path of the file being created, as
            // createNewFileAndParent passes it in, not from its parent directory.
            fMessageID = new mjs.DirectoryCreationFailed(directory.toString());
        }
        
        /**
         * Get the message in English.
         * 
         * @return the message in English
         */
        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }
        
        /**
         * Get the localized message.
         * 
         * @return the localized message
         */
        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }
        
        /**
         * Get the MATLAB Identifier (for MatlabException).
         *
         * @return the MATLAB identifier
         */
        @Override
        public String getMessageID() {
            // Joins the catalog ID and the message ID with a colon.
            return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
        }
    }

    /**
     * This method checks that the second file resides inside the first
     * directory. It will verify that the second file is inside the first
     * directory if the paths match or the second file is a child of
     * the first directory
     * 
     * @param directory
     *            the base directory that should contain the second file
     * @param fileToCheck
     *            the File that should be checked to determine if it is
     *            contained in the directory
     * @return <code>true</code> if the second file is inside the directory
     */
    public static boolean containsFile(final File directory, final File fileToCheck) {
        // A missing path on either side gives false, and so does any IOException raised while
        // making the paths canonical.
        if (!fileToCheck.exists() || !directory.exists()) {
            return false;
        }
        File f;
        final File canonicalDirectory;
        try {
            f = fileToCheck.getCanonicalFile();
            canonicalDirectory = directory.getCanonicalFile();
        } catch (IOException e) {
            return false;
        }
        // Walks up the canonical file's ancestors to the root. For directory /data and file
        // /data/jobs/1.mat it compares /data/jobs/1.mat, then /data/jobs, then /data, and returns
        // true. Canonical forms resolve '..' and symbolic links, and a file equal to the directory
        // itself also counts as contained.
        if (directory.isDirectory()) {
            while (f != null) {
                if (canonicalDirectory.equals(f)) {
                    return true;
                }
                f = f.getParentFile();
            }
        }
        return false;
    }
}
