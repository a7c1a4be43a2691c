package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.RemoteConfigurationFileOverride;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Base for commands that start or stop one service. The runner receives the config file path
 * followed by override entries, such as the service name and the clean flag.
 */
public abstract class ControlStartStopProcess extends MDCSCommand
{
    private static final long serialVersionUID = 1L;
    
    private RemoteConfigurationFileOverride fServiceName;
    private RemoteConfigurationFileOverride fClean;
    private String fConfigFile;
    private ConfigRunner fConfigRunner;
    private boolean fIsStarting;
    
    /**
     * Throws IllegalStateException when the base directory property is unset. A separator is added
     * only if missing, so "/base" and "/base/" both give "/base/" + fConfigFile on a "/" platform.
     */
    private String getConfigFile()
    {
        String propName = "com.mathworks.toolbox.distcomp.configbase"; //$NON-NLS-1$
        String configBaseDir = System.getProperty(propName);
        if (configBaseDir == null)
        {
            throw new IllegalStateException("System property not defined: " + propName); //$NON-NLS-1$
        }
        if (! configBaseDir.endsWith(File.separator))
        {
            configBaseDir += File.separator;
        }
        return configBaseDir + fConfigFile;
    }

    protected abstract String getDefaultServiceName();

    /**
     * Subclasses append their own entries after calling super. The config file path is inserted
     * ahead of all of them afterwards.
     */
    protected void addConfigFileOverride(List<String> list)
    {
        list.add(this.fServiceName.getConfigEntryOverride());
        list.add(this.fClean.getConfigEntryOverride());
    }
    
	/**
     * Default constructor.
     */
    protected ControlStartStopProcess()
    {
    	// Do nothing
    }
    
    /**
     * fClean is created without a default, so it carries no value unless setClean is called.
     */
    ControlStartStopProcess(ConfigRunner configRunner, boolean isStarting, String configFile, String defaultServiceName)
    {        
        fConfigRunner = configRunner;
        fIsStarting = isStarting;
        this.fServiceName = new RemoteConfigurationFileOverride(SystemPropertyNames.SERVICE_NAME, defaultServiceName);
        this.fClean = new RemoteConfigurationFileOverride(SystemPropertyNames.CLEAN_CHECKPOINT_INFO);
        fConfigFile = configFile;
    }
    
    public void setClean(boolean clean)
    {
        this.fClean.setValue(Boolean.toString(clean));
    }
    
    public boolean isStarting()
    {
        return fIsStarting;
    }
    
    public String getServiceName()
    {
        return fServiceName.getValue();
    }
    
    /**
     * Runs this command. Blocks until the command is completed.
     * @return {@link MDCSCommandResults MDCSCommandResults} containing the results of
     *         running the command.
     */
    @Override
    public MDCSCommandResults run() throws Exception
    {
        WarningAndNoteInfo warningAndNoteInfo = new WarningAndNoteInfo();
        boolean isRunNeeded = true;
        // This call sits outside the try, so if it throws, postRunTeardown is not called.
        preRunSetup(warningAndNoteInfo);
        String output;
        try
        {
            // A false result selects the not-needed description instead of the success one.
            isRunNeeded = fConfigRunner.run(warningAndNoteInfo, createConfigFileOptions());
        }
        finally
        {
            // Runs whether or not the runner throws, letting subclasses release what preRunSetup
            // allocated.
            postRunTeardown();
        }
        
        if (isRunNeeded)
        {
            output = getInfo().getSuccessDescription();
        }
        else
        {
            output = getInfo().getNotNeededDescription();
        }
        
        // The null output becomes an empty string in DisplayableResultsImpl.
        return new DisplayableResultsImpl(
                null, // no service output is included in the results
                warningAndNoteInfo,
                output);
    }

    private String[] createConfigFileOptions()
    {
        List<String> configFileOptions = new LinkedList<String>();
        addConfigFileOverride(configFileOptions);
        // The config file path must be element 0, in front of every override entry added above.
        configFileOptions.add(0, getConfigFile());
        return configFileOptions.toArray(new String[configFileOptions.size()]);
    }
    
    /**
     * This method is called before the running of the command and allow a
     * subclass to populate the warning and messages.
     * @param warningAndNoteInfo
     *          the warning and message collection used by the command
     */
    protected void preRunSetup(WarningAndNoteInfo warningAndNoteInfo)
    {
        // The default is resolved on each run rather than at construction, so a subclass can
        // compute it from current state. The info object gets the same name the runner will use.
        fServiceName.setDefaultValue(getDefaultServiceName());
        getInfo().setServiceName(fServiceName.getValue());
    }
    
    /**
     * This method is called after the running of the command. This allows a
     * subclass to free any resources that where allocated during preRunSetup.
     */
    protected void postRunTeardown()
    {
        // Do nothing
    }
    
    /**
     * @return the start-stop process specific info
     */
    public abstract ControlStartStopProcessInfo getInfo();
   
    /**
     * The get prerun description message.
     * @return the pre-run description message
     */
    public String getPreRunDescription()
    {
        return getInfo().getPreRunDescription();
    }
    
    /**
     * The maximum time, in milliseconds, between all the tries which attempt
     * to contact the remote host.
     * @return the maximum time between tries
     */
    public int maxTimeForRemoteTries()
    {
        // 60000 ms is one minute. At the 5000 ms spacing below, at most 12 intervals fit.
        return 60000;
    }

    /**
     * Returns the time between tries, in milliseconds, between each retry to
     * contact the remote host.
     * @return the time between tries
     */
    public int timeBetweenTriesInMilliSeconds()
    {
        return 5000;
    }
    
    @Override
    public String toString()
    {
        String op = fIsStarting ? "start" : "stop"; //$NON-NLS-1$ //$NON-NLS-2$
        // fServiceName is appended through its own toString, while fClean appends only its value.
        return "ControlStartStopProcess " + op + " for " + fServiceName + " using config file " + fConfigFile + " and config runner " + fConfigRunner + " " + fClean.getValue(); //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
    }
}
