/*
 * Starts or stops a worker service through the shared ControlStartStopProcess flow. The inherited
 * run() calls preRunSetup, hands the config runner an option list built by addConfigFileOverride,
 * then calls postRunTeardown and picks a success or not-needed message from getInfo(). This
 * subclass adds two overrides, job manager name and lookup hosts, to the service-name and clean
 * entries the base class already supplies. During setup it takes defaults from system properties,
 * resolves the lookup hosts when starting, and copies the job manager into the per-command info
 * object that the nested message classes turn into localized text.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.serviceinfo.CheckpointDirInfo;
import com.mathworks.toolbox.distcomp.util.RemoteConfigurationFileOverride;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.util.List;

public final class ControlWorker extends ControlStartStopProcess
{
    private static final long serialVersionUID = 1L;

    private RemoteConfigurationFileOverride fJobmanager;
    private RemoteConfigurationFileOverride fLookupHosts;
    private ControlWorkerInfo fInfo;
    private boolean fCreateNewDefaultName = false;
    
    @Override
    protected String getDefaultServiceName()
    {
        // A missing property gives an empty basename, so the name can be the number alone, or
        // empty when the number is 0.
        String basename = System.getProperty("com.mathworks.toolbox.distcomp.default_worker_name", ""); //$NON-NLS-1$ //$NON-NLS-2$
        
        int number;
        // With the flag set, the name uses the number after the last assigned one, so a fresh name
        // is made; otherwise the last assigned number is reused.
        if (fCreateNewDefaultName)
        {
            number = CheckpointDirInfo.getLastAssignedNumber(basename) + 1;
        }
        else
        {
            number = CheckpointDirInfo.getLastAssignedNumber(basename);
        }
        
        int paddingWidth = 2;
        
        // A number of 0 means no suffix; any other number is zero-padded to at least two digits,
        // e.g. basename "node" with last number 3 and the flag set gives 4 and "node04", while 123
        // gives "node123" because %02d only sets a minimum width.
        if (number == 0)
        {
            return basename;
        }
        else
        {
            return basename +
                String.format("%0" + paddingWidth + "d", number); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    @Override
    protected void preRunSetup(WarningAndNoteInfo warningAndNoteInfo)
    {
        // The base setup must run first: it installs the result of getDefaultServiceName as the
        // service-name default and passes the service name to the info object.
        super.preRunSetup(warningAndNoteInfo);
        // The job manager default comes from a system property, or an empty string when that
        // property is absent.
        fJobmanager.setDefaultValue(System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name", "")); //$NON-NLS-1$ //$NON-NLS-2$
        // Lookup hosts are resolved only for a start; a stop sends the override in whatever state
        // it was left.
        if (isStarting())
        {
            prepareLookupHostsForExport(warningAndNoteInfo);
        }
        // Stored on the shared info object so the start success message can name the job manager.
        fInfo.setJobmanager(fJobmanager.getValue());
    }

    @Override
    protected void postRunTeardown()
    {
        // Nothing is allocated in this class's preRunSetup, so teardown only defers to the base
        // class.
        super.postRunTeardown();
    }

    @Override
    protected void addConfigFileOverride(final List<String> list)
    {
        // Base entries come first, then job manager and lookup hosts; the base class later inserts
        // the config file path at index 0 of this list.
        super.addConfigFileOverride(list);
        list.add(this.fJobmanager.getConfigEntryOverride());
        list.add(this.fLookupHosts.getConfigEntryOverride());
    }
    
    /**
     * Lookup hosts begin at the WORKER_LOOKUP_NOT_SPECIFIED marker, which
     * prepareLookupHostsForExport compares against to tell whether setLookupHosts supplied a real
     * value.
     */
    public ControlWorker(ConfigRunner configRunner, boolean isStarting, String configFile, String serviceName, String jobmanagerName)
    {
        super(configRunner, isStarting, configFile, serviceName);
        this.fJobmanager = new RemoteConfigurationFileOverride(SystemPropertyNames.JOBMANAGER_NAME, jobmanagerName);
        this.fLookupHosts = new RemoteConfigurationFileOverride(SystemPropertyNames.LOOKUP_HOSTS, LookupHostConstants.WORKER_LOOKUP_NOT_SPECIFIED);
        fInfo = new ControlWorkerInfo();
    }
    
    /**
     * Same as the five-argument constructor, but the flag set here decides in
     * getDefaultServiceName whether the next number is used instead of the last assigned one.
     */
    public ControlWorker(ConfigRunner configRunner, boolean isStarting, String configFile, String serviceName, String jobmanagerName, boolean createNewDefaultName)
    {
        this(configRunner, isStarting, configFile, serviceName, jobmanagerName);
        this.fCreateNewDefaultName = createNewDefaultName;
    }

    /**
     * Sets the lookup hosts. Null or empty values are ignored.
     * 
     * @param lookupHost the host to use for lookup
     */
    public void setLookupHosts(final String lookupHost)
    {
        // Ignoring null and empty input keeps the not-specified marker, so the fallback in
        // prepareLookupHostsForExport still applies.
        if (lookupHost != null && lookupHost.length() > 0)
        {
            this.fLookupHosts.setValue(lookupHost);
        }
    }

    /**
     * Returns the single info instance made in the constructor, so the job manager set during
     * preRunSetup is seen by the messages the base run() requests.
     */
    @Override
    public ControlStartStopProcessInfo getInfo()
    {
        return fInfo;
    }
    
    /**
     * Each description getter builds a fresh message from the service name and remote host name
     * held by the base info; only the start success message also includes the job manager stored
     * here.
     */
    private static final class ControlWorkerInfo extends ControlStartStopProcessInfo
    {
        private static final long serialVersionUID = 1L;

        private String fJobmanager;
        
        public void setJobmanager(String jobmanager)
        {
            fJobmanager = jobmanager;
        }
        
        public String getJobmanager()
        {
            return fJobmanager;
        }
        
        @Override
        public String getStartSuccessDescription()
        {
            return new WorkerStartSuccessDescriptionMessage(getServiceName(), getRemoteHostname(), getJobmanager()).getLocalizedMessage();
        }
        
        @Override
        public String getStopSuccessDescription()
        {
            return new WorkerStopSuccessDescriptionMessage(getServiceName(), getRemoteHostname()).getLocalizedMessage();
        }
        
        @Override
        public String getPreStartDescription()
        {
            return new WorkerPreStartDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }
        
        @Override
        public String getPreStopDescription()
        {
            return new WorkerPreStopDescriptionMessage(getRemoteHostname()).getLocalizedMessage();
        }
        
        @Override
        public String getStartNotNeededDescription()
        {
            return new WorkerStartNotNeededDescriptionMessage(getServiceName(), getRemoteHostname()).getLocalizedMessage();
        }
        
        @Override
        public String getStopNotNeededDescription()
        {
            return new WorkerStopNotNeededDescriptionMessage(getServiceName(), getRemoteHostname()).getLocalizedMessage();
        }
    }
    
    /**
     * Common parent for the message classes below; each subclass builds its BaseMsgID once in its
     * constructor and returns that same object from both the plain and localized getters.
     */
    private static abstract class ControlWorkerManagerMessage extends ControlMessage
    {
        ControlWorkerManagerMessage()
        {
        }
    }
    
    private static final class WorkerStartSuccessDescriptionMessage extends ControlWorkerManagerMessage
    {
        private final BaseMsgID fBaseMsgID;
        
        WorkerStartSuccessDescriptionMessage(final String serviceName, 
                                             final String remoteHostname, 
                                             final String remoteJobmanager)
        {
            fBaseMsgID = new mjs.WorkerStartSuccessDescription(
                    serviceName,
                    remoteHostname,
                    remoteJobmanager);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
    
    private static final class WorkerStopSuccessDescriptionMessage extends ControlWorkerManagerMessage
    {
        private final BaseMsgID fBaseMsgID;
        
        WorkerStopSuccessDescriptionMessage(final String serviceName, 
                                            final String remoteHostname)
        {
            fBaseMsgID = new mjs.WorkerStopSuccessDescription(
                    serviceName,
                    remoteHostname);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
    
    private static final class WorkerPreStartDescriptionMessage extends ControlWorkerManagerMessage
    {
        private final BaseMsgID fBaseMsgID;
        
        WorkerPreStartDescriptionMessage(final String remoteHostname)
        {
            fBaseMsgID = new mjs.WorkerPreStartDescription(
                    remoteHostname);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
    
    private static final class WorkerPreStopDescriptionMessage extends ControlWorkerManagerMessage
    {
        private final BaseMsgID fBaseMsgID;
        
        WorkerPreStopDescriptionMessage(final String remoteHostname)
        {
            fBaseMsgID = new mjs.WorkerPreStopDescription(
                    remoteHostname);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
    
    private static final class WorkerStartNotNeededDescriptionMessage extends ControlWorkerManagerMessage
    {
        private final BaseMsgID fBaseMsgID;
        
        WorkerStartNotNeededDescriptionMessage(final String serviceName, 
                                               final String remoteHostname)
        {
            fBaseMsgID = new mjs.WorkerStartNotNeededDescription(
                    serviceName,
                    remoteHostname);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
    
    private static final class WorkerStopNotNeededDescriptionMessage extends ControlWorkerManagerMessage
    {
        private final BaseMsgID fBaseMsgID;
        
        WorkerStopNotNeededDescriptionMessage(final String serviceName, 
                                              final String remoteHostname)
        {
            fBaseMsgID = new mjs.WorkerStopNotNeededDescription(
                    serviceName,
                    remoteHostname);
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
    
    /**
     * Warning with no arguments, added when a start falls back to multicast discovery.
     */
    private static final class WorkerNoLookupSpecifiedFallbackOnMulticastMessage extends ControlWorkerManagerMessage
    {
        private final BaseMsgID fBaseMsgID;
        
        WorkerNoLookupSpecifiedFallbackOnMulticastMessage()
        {
            fBaseMsgID = new mjs.WorkerNoLookupSpecifiedFallbackOnMulticast();
        }
        
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
    
    /**
     * An explicit value is kept. Otherwise, if the lookup-hosts system property holds the MDCE
     * not-specified marker, a multicast warning is recorded and USE_MULTICAST is sent; in every
     * other case the value is cleared to null.
     */
    private void prepareLookupHostsForExport(WarningAndNoteInfo warningAndNoteInfo)
    {
        final boolean lookupHostIsSet = !LookupHostConstants.WORKER_LOOKUP_NOT_SPECIFIED.equals(fLookupHosts.getValue());
        if (lookupHostIsSet)
        {
            // A lookup host was set explicitly, so use it.
        }
        else
        {
            // An absent property reads as an empty string, which never equals the marker, so it
            // takes the branch that clears the value.
            if (LookupHostConstants.MDCE_LOOKUP_NOT_SPECIFIED.equals(System.getProperty(SystemPropertyNames.LOOKUP_HOSTS.getPropertyName(), ""))) //$NON-NLS-1$
            {
                // No lookup host for the worker and none in the system property.
                // Use multicast discovery for the worker.
                warningAndNoteInfo.addWarning(new WorkerNoLookupSpecifiedFallbackOnMulticastMessage().getLocalizedMessage());
                // Reached only on a start, because this method is called only when isStarting() is
                // true; the warning is recorded before the value changes.
                fLookupHosts.setValue(LookupHostConstants.USE_MULTICAST);
            }
            else
            {
                // No lookup host for the worker; clear the value so the
                // existing lookup host setting is used.
                fLookupHosts.setValue(null);
            }
        }
    }
}
