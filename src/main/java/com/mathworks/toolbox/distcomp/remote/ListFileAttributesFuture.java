package com.mathworks.toolbox.distcomp.remote;

import java.util.Map;
import java.util.Set;

/**
 * Future representing the attributes of a set of files listed on a remote
 * machine.
 */
public interface ListFileAttributesFuture extends Future {
    /**
     * Retrieves the attributes of the files that were found on the remote
     * machine.  Attributes of a file on the remote machine are returned in a
     * {@link FileAttributes} object.
     *
     * @return the {@link FileAttributes} info about the files that were listed
     * on the remote machine, keyed by remote path.
     * @throws InterruptedException if the thread was interrupted while waiting
     * for the result of a remote call.
     * @throws FulfillmentException if a problem occurred while listing the
     * attributes of some or all of the files.
     */
    Map<String, FileAttributes> getFileAttributes() throws InterruptedException,
            FulfillmentException;

    /**
     * Retrieve the names of the files that were not found on the remote
     * machine.
     *
     * @return the missing file names.
     *
     * @throws InterruptedException if the thread was interrupted while waiting
     * for the result of a remote call.
     * @throws FulfillmentException if a problem occurred while listing the
     * attributes of some or all of the files.
     */
    Set<String> getMissingFileNames() throws InterruptedException,
            FulfillmentException;

    /**
     * Represents the attributes of a file on a remote machine.
     */
    public static final class FileAttributes {
        /**
         * Every field is final and set only in the constructor, so an instance never changes after
         * creation; equals and hashCode depend on that.
         */
        private final String fPath;
        private final long fSize; // the length of the file in bytes
        private final long fModificationTime;
        private final boolean fIsDir;
        private final String fInfoHostname;

        /**
         * Create a FileAttributes instance.
         * @param path the path of the file on its remote machine
         * @param size the size in bytes of the file
         * @param modificationTime the modification time of the file
         * @param isDir <code>true</code> if this file is a directory and
         * <code>false</code> otherwise
         * @param infoHostname the hostname of the node for which the attribute
         * information was gathered.
         */
        public FileAttributes(final String path, final long size,
                              final long modificationTime,
                              final boolean isDir,
                              final String infoHostname) {
            fPath = path;
            fSize = size;
            fModificationTime = modificationTime;
            fIsDir = isDir;
            fInfoHostname = infoHostname;
        }

        /**
         * Gets the path of the file on the remote machine.
         * @return the path
         */
        public String getPath() {
            return fPath;
        }

        /**
         * Returns the length of the file in bytes.
         * @return the size
         */
        public long getSize() {
            return fSize;
        }

        /**
         * Returns the last modification time of the file as stored on its
         * remote machine.
         * @return the file's last modification time
         */
        public long getModificationTime() { return fModificationTime; }

        /**
         * Returns <code>true</code> if this file is a directory and
         * <code>false</code> otherwise.
         * @return whether this file is a directory
         */
        public boolean isDir() {
            return fIsDir;
        }

        /**
         * Returns the hostname of the node from which the information in this
         * FileAttributes object was obtained.
         * @return the hostname of that node.
         */
        public String getInfoHostname() {
            return fInfoHostname;
        }

        /**
         * Identify whether this FileAttributes object differs significantly
         * from attributes.  Paths and directory flags must match.  For files,
         * any difference in length is significant; a difference in
         * modification time is only significant when both were obtained from
         * the same host.
         *
         * @param attributes is the proposed target of a comparison.
         * @return true if there are significant differences which ought to
         * trigger a file copy.
         */
        public boolean differentFileAttributes(final FileAttributes attributes) {
            // Attributes for a different path always count as different. A null argument, or a
            // null path on either side, throws NullPointerException here.
            if (! this.getPath().equals(attributes.getPath())) {
                Logger.LOGGER.finest("FileAttributes differ " + toString() + " " + attributes + " by path");
                return true;
            }
            
            // A file and a directory at the same path always differ, whatever their sizes or
            // times.
            if (this.isDir() != attributes.isDir()) {
                Logger.LOGGER.finest("FileAttributes differ " + toString() + " " + attributes + " by dir");
                return true;
            }
            
            // Skip the size and modification time comparisons if both are directories.
            if (this.isDir()) {
                return false;
            }
            
            // Sizes are compared whatever the host, so any length change on any node triggers a
            // difference.
            if (this.fSize != attributes.getSize()) {
                Logger.LOGGER.finest("FileAttributes differ " + toString() + " " + attributes + " by size");
                return true;
            }
            
            // Modification times are compared only when both readings come from the same host.
            // Across hosts, matching path, type and size mean no difference, however far apart the
            // times are.
            if (this.getInfoHostname().equals(attributes.getInfoHostname())) {
                // If the files are on the same machine, any change in modification time is significant.
                if (this.getModificationTime() != attributes.getModificationTime()) {
                    Logger.LOGGER.finest("FileAttributes differ " + toString() + " " + attributes + " by modification time"); 
                    return true;
                }
            }
            
            return false;
        }

        @Override
        public String toString() {
            // The directory flag is not part of this text, so a directory and a file with equal
            // numbers print alike.
            return getInfoHostname() + ":" + getPath() + "\t" + getSize() + "\t" + getModificationTime();
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            
            if (obj instanceof FileAttributes) {
                FileAttributes fa = (FileAttributes) obj;
                // This compares every field, including host, size and time for directories.
                // Attributes that differentFileAttributes treats as the same can therefore still
                // be unequal here.
                return (this.isDir() == fa.isDir() &&
                        this.getPath().equals(fa.getPath()) &&
                        this.getSize() == fa.getSize() &&
                        this.getModificationTime() == fa.getModificationTime() &&
                        this.getInfoHostname().equals(fa.getInfoHostname()));
            } else {
                return false;
            }
        }

        /**
         * Equal objects always hash alike, because equals compares every field used here. The long
         * remainder by Integer.MIN_VALUE keeps the sign of the sum and a magnitude below 2^31; for
         * example, a sum of 3,000,000,000 leaves 852,516,352, and adding 107 gives 852,516,459.
         */
        @Override
        public int hashCode() {
            // All directories hash to 0.
            return (int)(isDir() ? 0 : 
                                (107L + ((101L * getSize() +
                                          103L * getModificationTime() +
                                          109 * getPath().hashCode() +
                                          113 * getInfoHostname().hashCode()) %
                                         Integer.MIN_VALUE))
                         );
        }
    }
}
