package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * Class to parse remote command configuration file options for the start / stop commands when using the control protocol.
 *
 */
public abstract class ControlStartStopConfigParser {

    private static final String ACTION = "remoteAction";
    private static final String SERVICE_CONFIG_FILE = "serviceConfigFile";
    private static final String CLEAN = "cleanCheckpointInfo";
    private static final String SERVICE_NAME = "serviceName";
    protected static final String LOOKUP_HOSTS = "lookupHosts";

    private static final String START_ACTION = "start";
    private static final String STOP_ACTION = "stop";

    protected final ConfigRunner fRunner;
    protected final boolean fIsStarting;
    protected final String fServiceConfigFile;
    protected final String fServiceName;
    protected final ConfigFileWrapper fConfig;

    /**
     * The action is parsed first, so an invalid or missing action fails before any other entry is
     * read. The runner is a Starter or a Stopper depending on it.
     */
    protected ControlStartStopConfigParser(final ConfigFileWrapper config) throws ConfigurationException, ControlMessageException {
        final boolean isStarting = actionToStartOrStop(getAction(config));
        fRunner = getConfigRunner(isStarting);
        fIsStarting = isStarting;
        fServiceConfigFile = getServiceConfigFile(config);
        fServiceName = getServiceName(config);
        fConfig = config;
    }

    protected abstract ControlStartStopProcess createControlProcess() throws ConfigurationException;

    public ControlStartStopProcess createStartStopCommand() throws ControlMessageException, ConfigurationException {
        final ControlStartStopProcess process = createControlProcess();
        // The clean flag is false when the entry is absent.
        process.setClean(fConfig.getBooleanEntry(CLEAN, false));
        // The info object is filled only after the subclass has created the process, so
        // createControlProcess must return it with getInfo() already non-null.
        process.getInfo().setIsStarting(fIsStarting);
        process.getInfo().setRemoteHostname(CommandConfigParser.getRemoteHostname(fConfig));
        return process;
    }

    public static String getAction(final ConfigFileWrapper config) throws ConfigurationException {
        // The action and the service config file must be non-empty, while the service name is read
        // with the plain string getter.
        return config.getNonEmptyStringEntry(ACTION);
    }

    public static String getServiceName(final ConfigFileWrapper config) throws ConfigurationException {
        return config.getStringEntry(SERVICE_NAME);
    }

    public static String getServiceConfigFile(final ConfigFileWrapper config) throws ConfigurationException {
        return config.getNonEmptyStringEntry(SERVICE_CONFIG_FILE);
    }

    // We interpret `start' from the caller's point of view to mean starting a
    // service remotely. We interpret `stop' to mean stopping a remote service from
    // the point of view of the caller.
    // isStarting is intended to be used for a call in the localhost's reference frame
    // generally not the remote host's reference frame.
    public static boolean actionToStartOrStop(final String action) throws ControlMessageException {
        // The match is exact and case-sensitive, so "Start" or " stop" is rejected with
        // InvalidActionSpecifiedException.
        if (action.equals(START_ACTION) || action.equals(STOP_ACTION)) {
            return action.equals(START_ACTION);
        }
        throw new InvalidActionSpecifiedException();
    }

    public static ConfigRunner getConfigRunner(final boolean isStarting) {
        // A new runner is created on every call.
        return isStarting ? new Starter() : new Stopper();
    }

    private static abstract class ControlParserException extends ControlMessageException { }

    private static final class InvalidActionSpecifiedException extends ControlParserException {
        private final BaseMsgID fBaseMsgID = new mjs.InvalidActionSpecified();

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
