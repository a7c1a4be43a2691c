package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * Represents an error that occurred while trying to send job files.
 */
public abstract class CouldNotSendJobFilesException extends FileMirrorControlException {
        
        /** The path that could not be copied across. */
        private SharedPath fPath;
        
        /** The cause */
        private Throwable fCause;
        
        /**
         * Creates a new {@link CouldNotSendJobFilesException}.
         * 
         * @param jobID  The ID of the job that could not send files.
         * @param path   The path that could not be copied across.
         * @param cause  The cause.
         */
        CouldNotSendJobFilesException(final int jobID,
                                      final SharedPath path,
                                      final Throwable cause) {
            // The cause is not passed to super. It is kept here and reached through
            // getExceptionCause.
            super(jobID);
            fPath = path;
            fCause = cause;
        }
    
        /**
         * @return The path that could not be copied across.
         */
        protected String getPathAsString() {
            // Throws if the path given to the constructor was null.
            return fPath.toString();
        }
        
        /**
         * Gets the cause of this exception.
         */
        protected Throwable getExceptionCause() {
            return fCause;
        }
}
