/*
 * Drives the start or stop of a job manager service over the control protocol, building on the
 * start/stop process base class. Setters store options in configuration-file overrides, and
 * addConfigFileOverride appends them after the base entries. The lookup-host override starts as a
 * marker value that preRunSetup replaces when starting. One class-wide key pair gives a public
 * key, written to properties before a start, and a signer that the admin registrar uses in
 * afterRun to add an admin user. Status texts come from a nested info object that builds localized
 * messages from the service name and remote host.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.modules.SignatureModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.jobmanager.AdminUserRegistrar;
import com.mathworks.toolbox.distcomp.util.RemoteConfigurationFileOverride;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.security.PublicKey;
import java.util.List;

/**
 * Class to control the Jobmanager service when the control protocol is used.
 */
public final class ControlJobmanager extends ControlStartStopProcess {

    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance: the signer handed to each registrar and the public key written
     * before a start both come from this one object.
     */
    private static final SignatureModuleKeyPairImpl SIGNATURE_MODULE = new SignatureModuleKeyPairImpl();
    
    /**
     * Returned by getInfo; the start/stop parser sets its starting flag and remote host name, and
     * the message getters read them.
     */
    private final ControlJobmanagerInfo fInfo;

    /**
     * Holds the lookup host list; until setLookupHosts receives a non-empty value it keeps the
     * marker given in the constructor, which prepareLookupHostsForExport later resolves.
     */
    private final RemoteConfigurationFileOverride fLookupHosts;
    /**
     * Holds the text "true" or "false" once setPreserveJobs is called.
     */
    private final RemoteConfigurationFileOverride fPreserveJobs;

    //GDS storage parameters
    private final RemoteConfigurationFileOverride fUseGDSStorage;
    /**
     * These take caller strings unchanged, with no null or empty check, unlike setLookupHosts.
     */
    private final RemoteConfigurationFileOverride fGDSEndPoint;
    private final RemoteConfigurationFileOverride fGDSLoginToken;
    private final RemoteConfigurationFileOverride fGDSQueueID;

    //MSMPI
    private final RemoteConfigurationFileOverride fUseMSMPI;


    /**
     * Reads the default jobmanager name from the system properties.
     *
     * @return The name of the default jobmanager to start and search for.
     */
    @Override
    protected String getDefaultServiceName() {
        // Falls back to the empty string when the property is unset, so this never returns null.
        return System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "");
    }

    /**
     * Defaults to true, so a start registers an admin user unless registerAdminUser(false) is
     * called before afterRun.
     */
    private boolean fRegisterAdminUser = true;
    /**
     * Marked transient, so Java serialization skips it even though the class is serializable.
     */
    private final transient AdminUserRegistrar fAdminUserRegistrar;
    /**
     * Null when not starting, because only a start publishes the key.
     */
    private final PublicKey fPublicKey;
    
    /**
     * Sets the password of the admin user that is registered after the jobmanager starts.
     * @param password password
     */
    public void setAdminPassword(final char[] password) {
		// Forwarded as is; the registrar uses it when afterRun adds the admin user.
		fAdminUserRegistrar.setAdminPassword(password);
	}

    /**
     * Informs the command whether it should be graphical or not.
     */
    public void setGraphical(final boolean graphical) {
        // Only passed to the registrar; this class does nothing else with the flag.
        fAdminUserRegistrar.setGraphical(graphical);
    }
    
    @Override
    protected void afterRun() throws AdminUserRegistrar.RegistrationException {
        // Both conditions must hold, so a stop never registers. A RegistrationException from the
        // registrar propagates to the caller.
        if (isStarting() && fRegisterAdminUser) {
            fAdminUserRegistrar.findJobManagerAndAddAdmin();
        }
    }

    @Override
    protected void preRunSetup(final WarningAndNoteInfo warningAndNoteInfo) {
        // The base setup runs first, then the start-only steps below.
        super.preRunSetup(warningAndNoteInfo);
        if (isStarting()) {
            // Writes the key taken in the constructor, which was set only when isStarting()
            // returned true there.
            SignatureModuleKeyPairImpl.writePublicKeyToProperties(fPublicKey);
            // Changes the lookup value only if setLookupHosts never stored one.
            prepareLookupHostsForExport();
        }
    }

    @Override
    protected void addConfigFileOverride(final List<String> overrides) {
        // Base entries come first. The seven entries below follow in a fixed order: lookup,
        // preserve, the four GDS values, then the fUseMSMPI value.
        super.addConfigFileOverride(overrides);
            
        // Each override produces its own entry text. What it produces for a value that was never
        // set is decided inside RemoteConfigurationFileOverride.
        overrides.add(fLookupHosts.getConfigEntryOverride());
        overrides.add(fPreserveJobs.getConfigEntryOverride());

        //GDS storage support
        overrides.add(fUseGDSStorage.getConfigEntryOverride());
        overrides.add(fGDSEndPoint.getConfigEntryOverride());
        overrides.add(fGDSLoginToken.getConfigEntryOverride());
        overrides.add(fGDSQueueID.getConfigEntryOverride());
        
        //MSMPI
        overrides.add(fUseMSMPI.getConfigEntryOverride());
    }
    
    /**
     * Sets up the overrides, the status info and the admin registrar; the registrar is addressed
     * by the target host and port plus the service name held by the base class.
     */
    public ControlJobmanager(final ConfigRunner configRunner, 
        	final boolean isStarting, final String serviceConfigFile, final String serviceName,
        	final Host host, final int port) {
        super(configRunner, isStarting, serviceConfigFile, serviceName);
        // The second argument is the marker text that prepareLookupHostsForExport compares
        // against, so both places must use the same string.
        fLookupHosts = new RemoteConfigurationFileOverride(SystemPropertyNames.LOOKUP_HOSTS, "JOB_MANAGER_LOOKUP_NOT_SPECIFIED");
        fPreserveJobs = new RemoteConfigurationFileOverride(SystemPropertyNames.PRESERVE_JOB_DATABASE);
        
        //GDS storage support
        fUseGDSStorage = new RemoteConfigurationFileOverride(SystemPropertyNames.USE_GDS_STORAGE);
        fGDSEndPoint = new RemoteConfigurationFileOverride(SystemPropertyNames.GDS_END_POINT);
        fGDSLoginToken = new RemoteConfigurationFileOverride(SystemPropertyNames.GDS_LOGIN_TOKEN);
        fGDSQueueID = new RemoteConfigurationFileOverride(SystemPropertyNames.GDS_QUEUE_ID);
        fUseMSMPI = new RemoteConfigurationFileOverride(SystemPropertyNames.USE_MSMPI);
        
        fInfo = new ControlJobmanagerInfo();
        // Forms "host:port" for the registrar; for example, hostname "node1" and port 27350 give
        // "node1:27350".
        final String address = host.getHostname() + ":" + Integer.valueOf(port).toString();
        // Called after super(...), so it returns the name the base class settled on from
        // serviceName.
        fAdminUserRegistrar = new AdminUserRegistrar(address, getServiceName(), SIGNATURE_MODULE.getSigner());
        // Only a start needs the public key; otherwise the field stays null.
        fPublicKey = isStarting() ? SIGNATURE_MODULE.getPublicKey() : null;
    }
    
    public void setLookupHosts(final String lookupHosts) {
        // Null and "" are both ignored, so such a call also leaves any earlier value in place, not
        // only the marker.
        if (lookupHosts == null || lookupHosts.isEmpty()) {
            // If no lookup hosts is supplied keep the "not specified" marker value
            return;
        }
        
        fLookupHosts.setValue(lookupHosts);
    }
    
    public void setPreserveJobs(final boolean preserveJobs) {
        // An explicit false is stored as the text "false", not cleared, so it still reaches the
        // override.
        fPreserveJobs.setValue(Boolean.toString(preserveJobs));
    }

    //GDS storage methods
    public void setUseGDSStorage(final boolean useGDSStorage) {
        fUseGDSStorage.setValue(Boolean.toString(useGDSStorage));
    }

    public void setGDSEndPoint(final String endPoint) {
        fGDSEndPoint.setValue(endPoint);
    }

    public void setGDSLoginToken(final String loginToken) {
        fGDSLoginToken.setValue(loginToken);
    }

    public void setGDSQueueID(final String queueId) {
        fGDSQueueID.setValue(queueId);
    }
	
	public void setUseMSMPI(final boolean useMSMPI) {
        fUseMSMPI.setValue(Boolean.toString(useMSMPI));
    }

    @Override
    public ControlStartStopProcessInfo getInfo() {
        // Always the same instance, so the settings the parser makes on it are what the message
        // getters later read.
        return fInfo;
    }
    
    private void prepareLookupHostsForExport() {
        // Runs only while the marker is still present. For example, if no value was given and the
        // LOOKUP_HOSTS property equals "MDCE_LOOKUP_NOT_SPECIFIED", the hostname property becomes
        // the value, or "" if that property is unset. If the LOOKUP_HOSTS property itself is
        // unset, its "" default does not match, and the else branch stores null.
        if ("JOB_MANAGER_LOOKUP_NOT_SPECIFIED".equals(fLookupHosts.getValue())) {
            // No lookup host was given for the jobmanager: fall back on the local lookup setting.
            if ("MDCE_LOOKUP_NOT_SPECIFIED".equals(System.getProperty(SystemPropertyNames.LOOKUP_HOSTS.getPropertyName(), ""))) {
                // No lookup host is configured either, so use the current host name.
                final String hostName = System.getProperty("com.mathworks.toolbox.distcomp.hostname", "");
                fLookupHosts.setValue(hostName);
            } else {
                // A lookup host is configured via the property; clear the override value.
                fLookupHosts.setValue(null);
            }
        }
    }

    /**
     * Only takes effect if called before afterRun, which reads the flag.
     */
    public void registerAdminUser(final boolean register) {
        fRegisterAdminUser = register;
    }

    /**
     * Supplies the six status texts. Each getter builds a fresh message from the current service
     * name and remote host, so values set after construction are reflected.
     */
    private static class ControlJobmanagerInfo extends ControlStartStopProcessInfo {
        private static final long serialVersionUID = 1L;
        
        @Override
        public String getStartSuccessDescription() {
            // The success and not-needed texts include the service name; the pre-start and
            // pre-stop texts use only the host.
            return new JobManagerStartSuccessDescriptionMessage(getServiceName(), 
                    getRemoteHostname()).getLocalizedMessage();
        }
        
        @Override
        public String getStopSuccessDescription() {
            return new JobManagerStopSuccessDescriptionMessage(getServiceName(),
                    getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getPreStartDescription() {
            return new JobManagerPreStartDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getPreStopDescription() {
            return new JobManagerPreStopDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getStartNotNeededDescription() {
            return new JobManagerStartNotNeededDescriptionMessage(getServiceName(),
                    getRemoteHostname()).getLocalizedMessage();
        }

        @Override
        public String getStopNotNeededDescription() {
            return new JobManagerStopNotNeededDescriptionMessage(getServiceName(),
                    getRemoteHostname()).getLocalizedMessage();
        }
    }
    
    // Common base class of the jobmanager start / stop messages.
    private static abstract class ControlJobManagerMessage extends ControlMessage { }
    
    /**
     * Holds one message ID fixed from the constructor arguments. Both getters return that same ID,
     * so the plain and localized texts differ only in how ControlMessage renders them.
     */
    private static final class JobManagerStartSuccessDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerStartSuccessDescriptionMessage(final String serviceName, final String remoteHostname) {
            fBaseMsgID = new mjs.JobManagerStartSuccessDescription(serviceName, remoteHostname);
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
    private static final class JobManagerStopSuccessDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerStopSuccessDescriptionMessage(final String serviceName, final String remoteHostname) {
            fBaseMsgID = new mjs.JobManagerStopSuccessDescription(serviceName, remoteHostname);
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
     * Same pattern, but built from the remote host alone.
     */
    private static final class JobManagerPreStartDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerPreStartDescriptionMessage(final String remoteHostname) {
            fBaseMsgID = new mjs.JobManagerPreStartDescription(remoteHostname);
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
    
    private static final class JobManagerPreStopDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerPreStopDescriptionMessage(final String remoteHostname) {
            fBaseMsgID = new mjs.JobManagerPreStopDescription(remoteHostname);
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
     * Same pattern, with service name and host, for a start that was not needed.
     */
    private static final class JobManagerStartNotNeededDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerStartNotNeededDescriptionMessage(final String serviceName, final String remoteHostname) {
            fBaseMsgID = new mjs.JobManagerStartNotNeededDescription(serviceName, remoteHostname);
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
    
    private static final class JobManagerStopNotNeededDescriptionMessage extends ControlJobManagerMessage {
        private final BaseMsgID fBaseMsgID;
        JobManagerStopNotNeededDescriptionMessage(final String serviceName, final String remoteHostname) {
            fBaseMsgID = new mjs.JobManagerStopNotNeededDescription(serviceName, remoteHostname);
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
