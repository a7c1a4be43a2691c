/*
 * Drives the start or stop of a lookup service over the control protocol. Unlike the job manager
 * variant, it adds no configuration overrides or setup steps. It only supplies a default service
 * name and a status info object, whose getters build localized messages that name just the remote
 * host.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
 * Class to control the Lookup service when the control protocol is used.
 *
 */
public final class ControlLookup extends ControlStartStopProcess {
    
    private static final long serialVersionUID = 1L;
    private ControlLookupInfo fInfo = new ControlLookupInfo();
    
    /**
     * Reads the default jobmanager name from the system properties.
     *
     * @return The name of the default jobmanager to start and search for.
     */
    @Override
    protected String getDefaultServiceName() {
        // Reads the same property as the job manager's default name; an unset property yields "".
        return System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "");
    }

    /**
     * Passes everything to the base class; no extra state is set here.
     */
    public ControlLookup(final ConfigRunner configRunner, 
        	final boolean isStarting, final String serviceConfigFile, final String serviceName) {
        super(configRunner, isStarting, serviceConfigFile, serviceName);
    }
    
    @Override
    public ControlStartStopProcessInfo getInfo() {
        // Always this one object, so the starting flag and remote host set on it by the parser are
        // what the getters read.
        return fInfo;
    }
    
    /**
     * Each getter creates a new message on every call from getRemoteHostname(), so a host set
     * after construction is reflected. The message classes are nested here rather than at the top
     * level.
     */
    private static class ControlLookupInfo extends ControlStartStopProcessInfo {
        private static final long serialVersionUID = 1L;
        
        @Override
        public String getStartSuccessDescription() {
            // Takes the remote host name alone; no service name is included in any lookup text.
            return new LookupStartSuccessDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }
        
        @Override
        public String getStopSuccessDescription() {
            return new LookupStopSuccessDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }
        
        @Override
        public String getPreStartDescription() {
            return new LookupPreStartDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getPreStopDescription() {
            return new LookupPreStopDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getStartNotNeededDescription() {
            return new LookupStartNotNeededDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getStopNotNeededDescription() {
            return new LookupStopNotNeededDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }
        
        // Common base class of the lookup start / stop messages.
        private static abstract class LookupStartStopMessage extends ControlMessage { }
        
        /**
         * Holds one message ID fixed at construction. Both getters return it, so the plain and
         * localized texts come from the same ID.
         */
        private static final class LookupStartSuccessDescriptionMessage extends LookupStartStopMessage {
            private final BaseMsgID fBaseMsgID;
            LookupStartSuccessDescriptionMessage(final String remoteHostname) {
                fBaseMsgID = new mjs.LookupStartSuccessDescription(remoteHostname);
            }
            @Override
            protected BaseMsgID getFilledMessage() {
                return fBaseMsgID;
            }
            @Override
            protected BaseMsgID getFilledLocalizedMessage() {
                return fBaseMsgID;
            }
        }
        
        /**
         * Same pattern as the start-success message, for a completed stop.
         */
        private static final class LookupStopSuccessDescriptionMessage extends LookupStartStopMessage {
            private final BaseMsgID fBaseMsgID;
            LookupStopSuccessDescriptionMessage(final String remoteHostname) {
                fBaseMsgID = new mjs.LookupStopSuccessDescription(remoteHostname);
            }
            @Override
            protected BaseMsgID getFilledMessage() {
                return fBaseMsgID;
            }
            @Override
            protected BaseMsgID getFilledLocalizedMessage() {
                return fBaseMsgID;
            }
        }

        /**
         * Same pattern, for the text shown before a start.
         */
        private static final class LookupPreStartDescriptionMessage extends LookupStartStopMessage {
            private final BaseMsgID fBaseMsgID;
            LookupPreStartDescriptionMessage(final String remoteHostname) {
                fBaseMsgID = new mjs.LookupPreStartDescription(remoteHostname);
            }
            @Override
            protected BaseMsgID getFilledMessage() {
                return fBaseMsgID;
            }
            @Override
            protected BaseMsgID getFilledLocalizedMessage() {
                return fBaseMsgID;
            }
        }
        
        private static final class LookupPreStopDescriptionMessage extends LookupStartStopMessage {
            private final BaseMsgID fBaseMsgID;
            LookupPreStopDescriptionMessage(final String remoteHostname) {
                fBaseMsgID = new mjs.LookupPreStopDescription(remoteHostname);
            }
            @Override
            protected BaseMsgID getFilledMessage() {
                return fBaseMsgID;
            }
            @Override
            protected BaseMsgID getFilledLocalizedMessage() {
                return fBaseMsgID;
            }
        }

        /**
         * Same pattern, for a start that was not needed.
         */
        private static final class LookupStartNotNeededDescriptionMessage extends LookupStartStopMessage {
            private final BaseMsgID fBaseMsgID;
            LookupStartNotNeededDescriptionMessage(final String remoteHostname) {
                fBaseMsgID = new mjs.LookupStartNotNeededDescription(remoteHostname);
            }
            @Override
            protected BaseMsgID getFilledMessage() {
                return fBaseMsgID;
            }
            @Override
            protected BaseMsgID getFilledLocalizedMessage() {
                return fBaseMsgID;
            }
        }
        
        /**
         * Same pattern, for a stop that was not needed.
         */
        private static final class LookupStopNotNeededDescriptionMessage extends LookupStartStopMessage {
            private final BaseMsgID fBaseMsgID;
            LookupStopNotNeededDescriptionMessage(final String remoteHostname) {
                fBaseMsgID = new mjs.LookupStopNotNeededDescription(remoteHostname);
            }
            @Override
            protected BaseMsgID getFilledMessage() {
                return fBaseMsgID;
            }
            @Override
            protected BaseMsgID getFilledLocalizedMessage() {
                return fBaseMsgID;
            }
        }
    }
}
