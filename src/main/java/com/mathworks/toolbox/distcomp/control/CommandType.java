/*
 * Maps the remoteCommandType name from a command configuration to a constant, and each constant
 * builds its command. The three service kinds use their start/stop configuration parsers, cluster
 * logs and provision use static parser methods, and status is a fixed level-1 StatusCommand.
 * Callers go through fromString and then createMDCSCommand; isStartStop tells them whether the
 * command starts or stops a service.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * The kinds of remote command, named as the remoteCommandType entry of a command configuration
 * names them; each makes its command from the configuration.
 */
public enum CommandType {
    JOBMANAGER("jobmanager", true) {
        @Override
        MDCSCommand create(final ConfigFileWrapper config) throws ConfigurationException, ControlMessageException {
            return new ControlJobmanagerConfigParser(config).createStartStopCommand();
        }
    },
    LOOKUP("lookup", true) {
        @Override
        MDCSCommand create(final ConfigFileWrapper config) throws ConfigurationException, ControlMessageException {
            return new ControlLookupConfigParser(config).createStartStopCommand();
        }
    },
    WORKER("worker", true) {
        @Override
        MDCSCommand create(final ConfigFileWrapper config) throws ConfigurationException, ControlMessageException {
            return new ControlWorkerConfigParser(config).createStartStopCommand();
        }
    },
    STATUS("status", false) {
        @Override
        MDCSCommand create(final ConfigFileWrapper config) {
            // The configuration is not read; the status command always asks at level 1, which also
            // reports the job managers and workers.
            return new StatusCommand(1);
        }
    },
    CLUSTER_LOGS("clusterlogs", false) {
        @Override
        MDCSCommand create(final ConfigFileWrapper config) throws ConfigurationException {
            return ClusterLogsConfigParser.createClusterLogsCommand(config);
        }
    },
    PROVISION("provision", false) {
        @Override
        MDCSCommand create(final ConfigFileWrapper config) throws ConfigurationException {
            return ProvisionConfigParser.createProvisionCommand(config);
        }
    };

    private final String fName;
    /**
     * True only for the job manager, lookup and worker kinds.
     */
    private final boolean fIsStartStop;

    CommandType(final String name, final boolean isStartStop) {
        fName = name;
        fIsStartStop = isStartStop;
    }

    /**
     * @throws ControlMessageException when no kind of command has the name
     */
    public static CommandType fromString(final String name) throws ControlMessageException {
        // The match is exact and case-sensitive on the lower-case names, so "Worker" fails; a null
        // name matches nothing and also throws.
        for (final CommandType type : values()) {
            if (type.fName.equals(name)) {
                return type;
            }
        }
        throw new InvalidCommandTypeException(name);
    }

    /**
     * @return whether the command starts or stops a service
     */
    public boolean isStartStop() {
        return fIsStartStop;
    }

    /**
     * Makes the command of this kind from the command configuration.
     */
    public MDCSCommand createMDCSCommand(final ConfigFileWrapper config) throws ConfigurationException, ControlMessageException {
        // This public method is the entry to the package-private abstract create, so only the
        // constants here supply commands.
        return create(config);
    }

    /**
     * Each constant overrides this; the throws list is the widest that any constant needs.
     */
    abstract MDCSCommand create(ConfigFileWrapper config) throws ConfigurationException, ControlMessageException;

    private static final class InvalidCommandTypeException extends ControlMessageException {

        /**
         * Both message getters return this one message id, filled with the unknown name.
         */
        private final BaseMsgID fBaseMsgID;

        InvalidCommandTypeException(final String name) {
            fBaseMsgID = new mjs.InvalidCommandType(name);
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
