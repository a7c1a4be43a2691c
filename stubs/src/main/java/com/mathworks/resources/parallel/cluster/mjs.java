/*
 * Stand-in for the host's generated message catalog "parallel:cluster:mjs": one nested class per message id
 * that the code uses, each taking the message's arguments.
 */
package com.mathworks.resources.parallel.cluster;

import com.mathworks.resource_core.BaseMsgID;

public final class mjs {

    private static final String CATALOG = "parallel:cluster:mjs";

    private mjs() {
    }

    public static final class BasePortNotInteger extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public BasePortNotInteger(final String arg0) {
            super(CATALOG, "BasePortNotInteger", arg0);
        }
    }

    public static final class BasePortOutOfBounds extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public BasePortOutOfBounds(final String arg0) {
            super(CATALOG, "BasePortOutOfBounds", arg0);
        }
    }

    public static final class CannotExportActivatableService extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CannotExportActivatableService() {
            super(CATALOG, "CannotExportActivatableService");
        }
    }

    public static final class CannotVerifyCredentialSignature extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CannotVerifyCredentialSignature() {
            super(CATALOG, "CannotVerifyCredentialSignature");
        }
    }

    public static final class CertificateNotFound extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CertificateNotFound(final String arg0) {
            super(CATALOG, "CertificateNotFound", arg0);
        }
    }

    public static final class CertificateNotValid extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CertificateNotValid(final String arg0) {
            super(CATALOG, "CertificateNotValid", arg0);
        }
    }

    public static final class ClusterLogEntryCommand extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ClusterLogEntryCommand(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "ClusterLogEntryCommand", arg0, arg1, arg2);
        }
    }

    public static final class ComputerHostnameMalformed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ComputerHostnameMalformed(final String arg0) {
            super(CATALOG, "ComputerHostnameMalformed", arg0);
        }
    }

    public static final class ConfigFileReadError extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ConfigFileReadError() {
            super(CATALOG, "ConfigFileReadError");
        }
    }

    public static final class CryptoOperationFailed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CryptoOperationFailed(final String arg0) {
            super(CATALOG, "CryptoOperationFailed", arg0);
        }
    }

    public static final class CurrentLogLevel extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CurrentLogLevel(final String arg0) {
            super(CATALOG, "CurrentLogLevel", arg0);
        }
    }

    public static final class CurrentLogLocation extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CurrentLogLocation(final String arg0) {
            super(CATALOG, "CurrentLogLocation", arg0);
        }
    }

    public static final class DirectoryCreationFailed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public DirectoryCreationFailed(final String arg0) {
            super(CATALOG, "DirectoryCreationFailed", arg0);
        }
    }

    public static final class EmptyEntry extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public EmptyEntry(final String arg0) {
            super(CATALOG, "EmptyEntry", arg0);
        }
    }

    public static final class InvalidActionSpecified extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public InvalidActionSpecified() {
            super(CATALOG, "InvalidActionSpecified");
        }
    }

    public static final class InvalidCommandType extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public InvalidCommandType(final String arg0) {
            super(CATALOG, "InvalidCommandType", arg0);
        }
    }

    public static final class InvalidClusterLogCommand extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public InvalidClusterLogCommand(final String arg0) {
            super(CATALOG, "InvalidClusterLogCommand", arg0);
        }
    }

    public static final class InvalidWorkerConfig extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public InvalidWorkerConfig() {
            super(CATALOG, "InvalidWorkerConfig");
        }
    }

    public static final class JobManagerPreStartDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public JobManagerPreStartDescription(final String arg0) {
            super(CATALOG, "JobManagerPreStartDescription", arg0);
        }
    }

    public static final class JobManagerPreStopDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public JobManagerPreStopDescription(final String arg0) {
            super(CATALOG, "JobManagerPreStopDescription", arg0);
        }
    }

    public static final class JobManagerStartNotNeededDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public JobManagerStartNotNeededDescription(final String arg0, final String arg1) {
            super(CATALOG, "JobManagerStartNotNeededDescription", arg0, arg1);
        }
    }

    public static final class JobManagerStartSuccessDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public JobManagerStartSuccessDescription(final String arg0, final String arg1) {
            super(CATALOG, "JobManagerStartSuccessDescription", arg0, arg1);
        }
    }

    public static final class JobManagerStopNotNeededDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public JobManagerStopNotNeededDescription(final String arg0, final String arg1) {
            super(CATALOG, "JobManagerStopNotNeededDescription", arg0, arg1);
        }
    }

    public static final class JobManagerStopSuccessDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public JobManagerStopSuccessDescription(final String arg0, final String arg1) {
            super(CATALOG, "JobManagerStopSuccessDescription", arg0, arg1);
        }
    }

    public static final class LifecycleReporterCastFailed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LifecycleReporterCastFailed(final String arg0) {
            super(CATALOG, "LifecycleReporterCastFailed", arg0);
        }
    }

    public static final class LifecycleReporterInstantiationFailed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LifecycleReporterInstantiationFailed(final String arg0) {
            super(CATALOG, "LifecycleReporterInstantiationFailed", arg0);
        }
    }

    public static final class LookupPreStartDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LookupPreStartDescription(final String arg0) {
            super(CATALOG, "LookupPreStartDescription", arg0);
        }
    }

    public static final class LookupPreStopDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LookupPreStopDescription(final String arg0) {
            super(CATALOG, "LookupPreStopDescription", arg0);
        }
    }

    public static final class LookupStartNotNeededDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LookupStartNotNeededDescription(final String arg0) {
            super(CATALOG, "LookupStartNotNeededDescription", arg0);
        }
    }

    public static final class LookupStartSuccessDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LookupStartSuccessDescription(final String arg0) {
            super(CATALOG, "LookupStartSuccessDescription", arg0);
        }
    }

    public static final class LookupStopNotNeededDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LookupStopNotNeededDescription(final String arg0) {
            super(CATALOG, "LookupStopNotNeededDescription", arg0);
        }
    }

    public static final class LookupStopSuccessDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LookupStopSuccessDescription(final String arg0) {
            super(CATALOG, "LookupStopSuccessDescription", arg0);
        }
    }

    public static final class MDCSCommandArrayPreStartDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public MDCSCommandArrayPreStartDescription(final String arg0) {
            super(CATALOG, "MDCSCommandArrayPreStartDescription", arg0);
        }
    }

    public static final class NoAuthorisedUserFound extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NoAuthorisedUserFound() {
            super(CATALOG, "NoAuthorisedUserFound");
        }
    }

    public static final class NoEntryFound extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NoEntryFound(final String arg0) {
            super(CATALOG, "NoEntryFound", arg0);
        }
    }

    public static final class NoJobManagerFound extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NoJobManagerFound(final String arg0) {
            super(CATALOG, "NoJobManagerFound", arg0);
        }
    }

    public static final class NoLifecycleReporter extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NoLifecycleReporter(final String arg0) {
            super(CATALOG, "NoLifecycleReporter", arg0);
        }
    }

    public static final class NoSecureCommunication extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NoSecureCommunication() {
            super(CATALOG, "NoSecureCommunication");
        }
    }

    public static final class NoServiceFound extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NoServiceFound(final String arg0) {
            super(CATALOG, "NoServiceFound", arg0);
        }
    }

    public static final class NotAdminUser extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NotAdminUser() {
            super(CATALOG, "NotAdminUser");
        }
    }

    public static final class PersistenceDirProblem extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PersistenceDirProblem() {
            super(CATALOG, "PersistenceDirProblem");
        }
    }

    public static final class PortUnavailable extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PortUnavailable() {
            super(CATALOG, "PortUnavailable");
        }
    }

    public static final class Pre2013aVersion extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public Pre2013aVersion(final String arg0) {
            super(CATALOG, "Pre2013aVersion", arg0);
        }
    }

    public static final class ProblemReadingConfigFile extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ProblemReadingConfigFile() {
            super(CATALOG, "ProblemReadingConfigFile");
        }
    }

    public static final class RunningClusterLogLevelCommand extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RunningClusterLogLevelCommand(final String arg0) {
            super(CATALOG, "RunningClusterLogLevelCommand", arg0);
        }
    }

    public static final class RunningClusterLogLevelCommandOnLocalhost extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RunningClusterLogLevelCommandOnLocalhost() {
            super(CATALOG, "RunningClusterLogLevelCommandOnLocalhost");
        }
    }

    public static final class RunningProvisionCommand extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RunningProvisionCommand(final String arg0) {
            super(CATALOG, "RunningProvisionCommand", arg0);
        }
    }

    public static final class RunningProvisionCommandOnLocalHost extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RunningProvisionCommandOnLocalHost() {
            super(CATALOG, "RunningProvisionCommandOnLocalHost");
        }
    }

    public static final class UnableToCreateSecurityDirectory extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnableToCreateSecurityDirectory(final String arg0) {
            super(CATALOG, "UnableToCreateSecurityDirectory", arg0);
        }
    }

    public static final class UnableToCreateTrustModule extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnableToCreateTrustModule(final String arg0) {
            super(CATALOG, "UnableToCreateTrustModule", arg0);
        }
    }

    public static final class UnableToDeserializeProxy extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnableToDeserializeProxy() {
            super(CATALOG, "UnableToDeserializeProxy");
        }
    }

    public static final class UnableToSerializeProxy extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnableToSerializeProxy() {
            super(CATALOG, "UnableToSerializeProxy");
        }
    }

    public static final class UnableToTransferJVMLimitation extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnableToTransferJVMLimitation() {
            super(CATALOG, "UnableToTransferJVMLimitation");
        }
    }

    public static final class UnableToWriteKeyInformationToPath extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnableToWriteKeyInformationToPath(final String arg0, final String arg1) {
            super(CATALOG, "UnableToWriteKeyInformationToPath", arg0, arg1);
        }
    }

    public static final class UnauthorisedUser extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnauthorisedUser(final String arg0) {
            super(CATALOG, "UnauthorisedUser", arg0);
        }
    }

    public static final class UnknownProtocol extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnknownProtocol(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "UnknownProtocol", arg0, arg1, arg2);
        }
    }

    public static final class UnknownUser extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnknownUser(final String arg0) {
            super(CATALOG, "UnknownUser", arg0);
        }
    }

    public static final class UnknownVersion extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnknownVersion(final String arg0, final String arg1) {
            super(CATALOG, "UnknownVersion", arg0, arg1);
        }
    }

    public static final class UnobtainableHostname extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnobtainableHostname() {
            super(CATALOG, "UnobtainableHostname");
        }
    }

    public static final class UnreachableHostname extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnreachableHostname(final String arg0) {
            super(CATALOG, "UnreachableHostname", arg0);
        }
    }

    public static final class UnresolvedHostnameOrPort extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UnresolvedHostnameOrPort() {
            super(CATALOG, "UnresolvedHostnameOrPort");
        }
    }

    public static final class UserCreation extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UserCreation(final String arg0) {
            super(CATALOG, "UserCreation", arg0);
        }
    }

    public static final class UserDefined extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UserDefined(final String arg0) {
            super(CATALOG, "UserDefined", arg0);
        }
    }

    public static final class UsingCertificate extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UsingCertificate(final String arg0) {
            super(CATALOG, "UsingCertificate", arg0);
        }
    }

    public static final class VersionMismatch extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public VersionMismatch(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "VersionMismatch", arg0, arg1, arg2);
        }
    }

    public static final class WorkerNoLookupSpecifiedFallbackOnMulticast extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public WorkerNoLookupSpecifiedFallbackOnMulticast() {
            super(CATALOG, "WorkerNoLookupSpecifiedFallbackOnMulticast");
        }
    }

    public static final class WorkerPreStartDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public WorkerPreStartDescription(final String arg0) {
            super(CATALOG, "WorkerPreStartDescription", arg0);
        }
    }

    public static final class WorkerPreStopDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public WorkerPreStopDescription(final String arg0) {
            super(CATALOG, "WorkerPreStopDescription", arg0);
        }
    }

    public static final class WorkerStartNotNeededDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public WorkerStartNotNeededDescription(final String arg0, final String arg1) {
            super(CATALOG, "WorkerStartNotNeededDescription", arg0, arg1);
        }
    }

    public static final class WorkerStartSuccessDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public WorkerStartSuccessDescription(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "WorkerStartSuccessDescription", arg0, arg1, arg2);
        }
    }

    public static final class WorkerStopNotNeededDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public WorkerStopNotNeededDescription(final String arg0, final String arg1) {
            super(CATALOG, "WorkerStopNotNeededDescription", arg0, arg1);
        }
    }

    public static final class WorkerStopSuccessDescription extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public WorkerStopSuccessDescription(final String arg0, final String arg1) {
            super(CATALOG, "WorkerStopSuccessDescription", arg0, arg1);
        }
    }

    public static final class WrongVersion extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public WrongVersion(final String arg0, final String arg1) {
            super(CATALOG, "WrongVersion", arg0, arg1);
        }
    }
}
