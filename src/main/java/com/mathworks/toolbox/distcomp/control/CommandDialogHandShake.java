package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.util.Version;

/**
 * This class encapsulates the check that the remote side uses the
 * expected protocol and version.
 */
public final class CommandDialogHandShake {

    /**
     * The protocol number expected from a command sender.
     */
    static final int COMMAND_SENDER_PROTOCOL  = 2999;

    /** 
     * The protocol number sent by R2012b.
     */
    private static final int R2012BPROTOCOL               = -1393754107;
    
    /**
     * The version number sent by R2012b.
     */
    private static final int R2012BVERSION                = 1936850996;

    /**
     * The version number sent by the R2012b Admin Center.
     */
    private static final int R2012BVERSION_ADMINCENTER = 1936851024;
    

    /** 
     * A static only class so never construct it.
     */
    private CommandDialogHandShake() {
        
    }
    
    /**
     * Verifies that the protocol and version received match the ones
     * expected, and reports R2012b peers with a dedicated message.
     * @param JobProtocol The protocol being checked.
     * @param JobVersion The version being checked.
     * @throws HandShakeException If either protocol or version mismatch.
     */
    static void checkProtocolAndVersion(final int JobProtocol,
                                        final int JobVersion)
            throws HandShakeException {

        // Only COMMAND_SENDER_PROTOCOL goes on to the version check; every other protocol ends in
        // an exception.
        if (JobProtocol == COMMAND_SENDER_PROTOCOL) {
            //
            // Verify that the version matches the expected one.
            //
            if (22 != JobVersion) {
                //
                //  MDCS has a different version
                //
                final String remoteVersionString = 
                        Version.getVersionStringFromNumber(JobVersion);

                // An empty string means the number could not be mapped to a version, so the raw
                // number is reported instead.
                if (!remoteVersionString.isEmpty()) {
                    //
                    //  We can report this as a version mismatch since
                    //  the mjs.WrongVersion message is designed exactly
                    //  for this case.
                    //
                    throw new WrongVersionException(remoteVersionString);
                }
                throw new UnknownVersionException(JobVersion);
            }
            // This is the only normal return: the protocol and the version both matched.
            return;
        }
        // The protocol and version are checked as a pair. That protocol with any other version
        // falls through to UnknownProtocolException.
        if (R2012BPROTOCOL == JobProtocol 
                && (R2012BVERSION == JobVersion 
                || R2012BVERSION_ADMINCENTER == JobVersion)) {
            throw new Pre2013aVersionException();
        }
        // Both received numbers are reported as decimal text, alongside the local version string.
        throw new UnknownProtocolException(JobProtocol, JobVersion);
    }

    /**
     * A base class of all hand shaking exceptions.
     */
    abstract static class HandShakeException extends DispatchException {
        /**
         * A private constructor means only the subclasses nested in this class can extend it.
         */
        private HandShakeException() {
            
        }
    }
    
    /**
     * This exception handles the case where the version received
     * was unexpected but can be converted to a version string.
     */
    private static final class WrongVersionException extends HandShakeException {

        private final BaseMsgID fBaseMsgID;

        private WrongVersionException(final String theServerVersionString) {
            // The message carries both the remote and the local version strings.
            fBaseMsgID = new mjs.WrongVersion(theServerVersionString, Version.VERSION_STRING);
        }

        /** {@inheritDoc} */
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        /** {@inheritDoc} */
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    /**
     * This exception handles the case where the version received
     * was unexpected and cannot be converted to a version string.
     */
    private static final class UnknownVersionException extends HandShakeException {

        private final BaseMsgID fBaseMsgID;

        private UnknownVersionException(final int theServerVersion) {
            fBaseMsgID = new mjs.UnknownVersion(Integer.toString(theServerVersion), Version.VERSION_STRING);
        }

        /** {@inheritDoc} */
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        /** {@inheritDoc} */
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    
    /**
     * This exception handles the case where the protocol received is not recognised.
     */
    private static final class UnknownProtocolException extends HandShakeException {

        private final BaseMsgID fBaseMsgID;

        private UnknownProtocolException(final int theProtocol, final int theVersion) {
            fBaseMsgID = new mjs.UnknownProtocol(Integer.toString(theProtocol),
                                                 Integer.toString(theVersion),
                                                 Version.VERSION_STRING);
        }

        /** {@inheritDoc} */
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        /** {@inheritDoc} */
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }    
 
    /**
     * This handles the case where the remote side uses the R2012b protocol and version.
     */
    private static final class Pre2013aVersionException extends HandShakeException {
        private final BaseMsgID fBaseMsgID;
        
        private Pre2013aVersionException() {
             fBaseMsgID = new mjs.Pre2013aVersion(Version.VERSION_STRING);
        }
        
        /** {@inheritDoc} */
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        /** {@inheritDoc} */
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

}
