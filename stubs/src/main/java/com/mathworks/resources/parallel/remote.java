/*
 * Stand-in for the host's generated message catalog "parallel:remote": one nested class per message id
 * that the code uses, each taking the message's arguments.
 */
package com.mathworks.resources.parallel;

import com.mathworks.resource_core.BaseMsgID;

public final class remote {

    private static final String CATALOG = "parallel:remote";

    private remote() {
    }

    public static final class AwaitCommandEnd extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public AwaitCommandEnd(final String arg0, final String arg1) {
            super(CATALOG, "AwaitCommandEnd", arg0, arg1);
        }
    }

    public static final class CommandLineCommandCreation extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CommandLineCommandCreation(final String arg0) {
            super(CATALOG, "CommandLineCommandCreation", arg0);
        }
    }

    public static final class CommandLineMissingHosts extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CommandLineMissingHosts() {
            super(CATALOG, "CommandLineMissingHosts");
        }
    }

    public static final class CommandLineMissingValue extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CommandLineMissingValue(final String arg0) {
            super(CATALOG, "CommandLineMissingValue", arg0);
        }
    }

    public static final class CommandLineUnknownProtocol extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CommandLineUnknownProtocol(final String arg0, final String arg1) {
            super(CATALOG, "CommandLineUnknownProtocol", arg0, arg1);
        }
    }

    public static final class CommandLineUnknownType extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CommandLineUnknownType(final String arg0, final String arg1) {
            super(CATALOG, "CommandLineUnknownType", arg0, arg1);
        }
    }

    public static final class CopyCommandFactoryArguments extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CopyCommandFactoryArguments(final String arg0) {
            super(CATALOG, "CopyCommandFactoryArguments", arg0);
        }
    }

    public static final class CopyCommandFactoryDirection extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CopyCommandFactoryDirection(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CopyCommandFactoryDirection", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotConnectJSchChannel extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotConnectJSchChannel(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotConnectJSchChannel", arg0, arg1);
        }
    }

    public static final class CouldNotConnectJSchSession extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotConnectJSchSession(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotConnectJSchSession", arg0, arg1);
        }
    }

    public static final class CouldNotCreateTempDir extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotCreateTempDir(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotCreateTempDir", arg0, arg1);
        }
    }

    public static final class CouldNotCreateWindowsService extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotCreateWindowsService(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotCreateWindowsService", arg0, arg1);
        }
    }

    public static final class CouldNotDispatchRemoteCommand extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotDispatchRemoteCommand(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotDispatchRemoteCommand", arg0, arg1);
        }
    }

    public static final class CouldNotExecuteCommandRemoteStream extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotExecuteCommandRemoteStream(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotExecuteCommandRemoteStream", arg0, arg1);
        }
    }

    public static final class CouldNotFindRemoteFileInfoDispatch extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotFindRemoteFileInfoDispatch(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotFindRemoteFileInfoDispatch", arg0, arg1);
        }
    }

    public static final class CouldNotFindRemoteFileInfoFulfillment extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotFindRemoteFileInfoFulfillment(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotFindRemoteFileInfoFulfillment", arg0, arg1);
        }
    }

    public static final class CouldNotFindRemoteFileInfoInterrupted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotFindRemoteFileInfoInterrupted(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotFindRemoteFileInfoInterrupted", arg0, arg1);
        }
    }

    public static final class CouldNotFinishReadingStreamsIO extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotFinishReadingStreamsIO(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CouldNotFinishReadingStreamsIO", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotFinishReadingStreamsRuntime extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotFinishReadingStreamsRuntime(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CouldNotFinishReadingStreamsRuntime", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotFulfilRemoteCommand extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotFulfilRemoteCommand(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotFulfilRemoteCommand", arg0, arg1);
        }
    }

    public static final class CouldNotFulfilRemoteCommandStdOutBuffer extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotFulfilRemoteCommandStdOutBuffer(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotFulfilRemoteCommandStdOutBuffer", arg0, arg1);
        }
    }

    public static final class CouldNotMakeRemoteDataLocationDispatch extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotMakeRemoteDataLocationDispatch(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CouldNotMakeRemoteDataLocationDispatch", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotMakeRemoteDataLocationFulfillment extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotMakeRemoteDataLocationFulfillment(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CouldNotMakeRemoteDataLocationFulfillment", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotMakeRemoteDataLocationInterrupted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotMakeRemoteDataLocationInterrupted(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CouldNotMakeRemoteDataLocationInterrupted", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotMoveTmpFile extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotMoveTmpFile(final String arg0, final String arg1, final String arg2, final String arg3) {
            super(CATALOG, "CouldNotMoveTmpFile", arg0, arg1, arg2, arg3);
        }
    }

    public static final class CouldNotQueryServiceState extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotQueryServiceState(final String arg0) {
            super(CATALOG, "CouldNotQueryServiceState", arg0);
        }
    }

    public static final class CouldNotRemoveJobFilesDispatch extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotRemoveJobFilesDispatch(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CouldNotRemoveJobFilesDispatch", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotRemoveJobFilesFulfillment extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotRemoveJobFilesFulfillment(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CouldNotRemoveJobFilesFulfillment", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotRemoveJobFilesInterrupted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotRemoveJobFilesInterrupted(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CouldNotRemoveJobFilesInterrupted", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotRetrieveFilesDispatch extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotRetrieveFilesDispatch(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotRetrieveFilesDispatch", arg0, arg1);
        }
    }

    public static final class CouldNotRetrieveFilesFulfillment extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotRetrieveFilesFulfillment(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotRetrieveFilesFulfillment", arg0, arg1);
        }
    }

    public static final class CouldNotRetrieveFilesInterrupted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotRetrieveFilesInterrupted(final String arg0, final String arg1) {
            super(CATALOG, "CouldNotRetrieveFilesInterrupted", arg0, arg1);
        }
    }

    public static final class CouldNotSendJobFilesDispatch extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotSendJobFilesDispatch(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CouldNotSendJobFilesDispatch", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotSendJobFilesFulfillment extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotSendJobFilesFulfillment(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CouldNotSendJobFilesFulfillment", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotSendJobFilesInterrupted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotSendJobFilesInterrupted(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "CouldNotSendJobFilesInterrupted", arg0, arg1, arg2);
        }
    }

    public static final class CouldNotStartLocalCommand extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotStartLocalCommand(final String arg0) {
            super(CATALOG, "CouldNotStartLocalCommand", arg0);
        }
    }

    public static final class CouldNotStartRcpProcess extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotStartRcpProcess(final String arg0) {
            super(CATALOG, "CouldNotStartRcpProcess", arg0);
        }
    }

    public static final class CouldNotStartRshProcess extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CouldNotStartRshProcess(final String arg0) {
            super(CATALOG, "CouldNotStartRshProcess", arg0);
        }
    }

    public static final class CreateTunnelSession extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CreateTunnelSession(final String arg0) {
            super(CATALOG, "CreateTunnelSession", arg0);
        }
    }

    public static final class CredentialNotAllowed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public CredentialNotAllowed(final String arg0, final String arg1) {
            super(CATALOG, "CredentialNotAllowed", arg0, arg1);
        }
    }

    public static final class DispatchCommand extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public DispatchCommand(final String arg0, final String arg1) {
            super(CATALOG, "DispatchCommand", arg0, arg1);
        }
    }

    public static final class EmptyLocalShellSenderCommand extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public EmptyLocalShellSenderCommand(final String arg0) {
            super(CATALOG, "EmptyLocalShellSenderCommand", arg0);
        }
    }

    public static final class FailedToStartServiceIO extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public FailedToStartServiceIO(final String arg0) {
            super(CATALOG, "FailedToStartServiceIO", arg0);
        }
    }

    public static final class FailedToStopService extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public FailedToStopService(final String arg0) {
            super(CATALOG, "FailedToStopService", arg0);
        }
    }

    public static final class FailedToStopServiceIO extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public FailedToStopServiceIO(final String arg0) {
            super(CATALOG, "FailedToStopServiceIO", arg0);
        }
    }

    public static final class IdentityFileFormat extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public IdentityFileFormat(final String arg0, final String arg1) {
            super(CATALOG, "IdentityFileFormat", arg0, arg1);
        }
    }

    public static final class IdentityFileNull extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public IdentityFileNull(final String arg0) {
            super(CATALOG, "IdentityFileNull", arg0);
        }
    }

    public static final class IllegalValueAtUserPrompt extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public IllegalValueAtUserPrompt(final String arg0, final String arg1) {
            super(CATALOG, "IllegalValueAtUserPrompt", arg0, arg1);
        }
    }

    public static final class IllegalValueInCommandLine extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public IllegalValueInCommandLine(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "IllegalValueInCommandLine", arg0, arg1, arg2);
        }
    }

    public static final class InconsistentRemoteExecutorProtocol extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public InconsistentRemoteExecutorProtocol(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "InconsistentRemoteExecutorProtocol", arg0, arg1, arg2);
        }
    }

    public static final class InterruptedStartOfService extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public InterruptedStartOfService(final String arg0) {
            super(CATALOG, "InterruptedStartOfService", arg0);
        }
    }

    public static final class InterruptedStopOfService extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public InterruptedStopOfService(final String arg0) {
            super(CATALOG, "InterruptedStopOfService", arg0);
        }
    }

    public static final class InvalidCommandLineParameter extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public InvalidCommandLineParameter(final String arg0) {
            super(CATALOG, "InvalidCommandLineParameter", arg0);
        }
    }

    public static final class JSchCopyFileDoesNotExist extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public JSchCopyFileDoesNotExist(final String arg0) {
            super(CATALOG, "JSchCopyFileDoesNotExist", arg0);
        }
    }

    public static final class JobAlreadyMirroredCannotRemoveFiles extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public JobAlreadyMirroredCannotRemoveFiles(final String arg0) {
            super(CATALOG, "JobAlreadyMirroredCannotRemoveFiles", arg0);
        }
    }

    public static final class JobAlreadyMirroredCannotSendFiles extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public JobAlreadyMirroredCannotSendFiles(final String arg0) {
            super(CATALOG, "JobAlreadyMirroredCannotSendFiles", arg0);
        }
    }

    public static final class JobAlreadyMirroredCannotStartMirror extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public JobAlreadyMirroredCannotStartMirror(final String arg0) {
            super(CATALOG, "JobAlreadyMirroredCannotStartMirror", arg0);
        }
    }

    public static final class JobStateRetrievalInterrupted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public JobStateRetrievalInterrupted(final String arg0, final String arg1) {
            super(CATALOG, "JobStateRetrievalInterrupted", arg0, arg1);
        }
    }

    public static final class LocalFileDoesNotExist extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LocalFileDoesNotExist(final String arg0, final String arg1) {
            super(CATALOG, "LocalFileDoesNotExist", arg0, arg1);
        }
    }

    public static final class LocalShellNonLocalHost extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LocalShellNonLocalHost(final String arg0) {
            super(CATALOG, "LocalShellNonLocalHost", arg0);
        }
    }

    public static final class LocalShellSocket extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LocalShellSocket(final String arg0) {
            super(CATALOG, "LocalShellSocket", arg0);
        }
    }

    public static final class LocalShellUnknownHost extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public LocalShellUnknownHost(final String arg0) {
            super(CATALOG, "LocalShellUnknownHost", arg0);
        }
    }

    public static final class MATLABInternalError extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public MATLABInternalError(final String arg0) {
            super(CATALOG, "MATLABInternalError", arg0);
        }
    }

    public static final class MDCSDispatch extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public MDCSDispatch(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "MDCSDispatch", arg0, arg1, arg2);
        }
    }

    public static final class MdceCommandCreation extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public MdceCommandCreation() {
            super(CATALOG, "MdceCommandCreation");
        }
    }

    public static final class MissingRcpCommand extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public MissingRcpCommand(final String arg0) {
            super(CATALOG, "MissingRcpCommand", arg0);
        }
    }

    public static final class NoCommonProtocolSet extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NoCommonProtocolSet(final String arg0) {
            super(CATALOG, "NoCommonProtocolSet", arg0);
        }
    }

    public static final class NoMatchingProtocol extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NoMatchingProtocol(final String arg0, final String arg1) {
            super(CATALOG, "NoMatchingProtocol", arg0, arg1);
        }
    }

    public static final class NoMatchingProtocolOptions extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NoMatchingProtocolOptions(final String arg0, final String arg1) {
            super(CATALOG, "NoMatchingProtocolOptions", arg0, arg1);
        }
    }

    public static final class NoSuchProtocol extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NoSuchProtocol(final String arg0) {
            super(CATALOG, "NoSuchProtocol", arg0);
        }
    }

    public static final class NotConnectedToHostWithParameters extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public NotConnectedToHostWithParameters(final String arg0) {
            super(CATALOG, "NotConnectedToHostWithParameters", arg0);
        }
    }

    public static final class PCTOrMDCSException extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PCTOrMDCSException(final String arg0) {
            super(CATALOG, "PCTOrMDCSException", arg0);
        }
    }

    public static final class ParameterNotAllowed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ParameterNotAllowed(final String arg0) {
            super(CATALOG, "ParameterNotAllowed", arg0);
        }
    }

    public static final class ParameterValueNull extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ParameterValueNull(final String arg0) {
            super(CATALOG, "ParameterValueNull", arg0);
        }
    }

    public static final class PasswordEmpty extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PasswordEmpty(final String arg0) {
            super(CATALOG, "PasswordEmpty", arg0);
        }
    }

    public static final class PasswordNull extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PasswordNull(final String arg0) {
            super(CATALOG, "PasswordNull", arg0);
        }
    }

    public static final class PasswordReadAtUserPrompt extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PasswordReadAtUserPrompt() {
            super(CATALOG, "PasswordReadAtUserPrompt");
        }
    }

    public static final class PeerOrLocalShell extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PeerOrLocalShell(final String arg0) {
            super(CATALOG, "PeerOrLocalShell", arg0);
        }
    }

    public static final class PeerSCCommandAborted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PeerSCCommandAborted(final String arg0) {
            super(CATALOG, "PeerSCCommandAborted", arg0);
        }
    }

    public static final class PeerSCCouldNotConnect extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public PeerSCCouldNotConnect(final String arg0) {
            super(CATALOG, "PeerSCCouldNotConnect", arg0);
        }
    }

    public static final class RcpExcludedFiles extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RcpExcludedFiles(final String arg0) {
            super(CATALOG, "RcpExcludedFiles", arg0);
        }
    }

    public static final class RemoteCopyErrorMessage extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RemoteCopyErrorMessage(final String arg0) {
            super(CATALOG, "RemoteCopyErrorMessage", arg0);
        }
    }

    public static final class RemoteCopyIO extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RemoteCopyIO() {
            super(CATALOG, "RemoteCopyIO");
        }
    }

    public static final class RemoteMDCEOperation extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RemoteMDCEOperation(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "RemoteMDCEOperation", arg0, arg1, arg2);
        }
    }

    public static final class RemoteStreamRedirectShellOutput extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RemoteStreamRedirectShellOutput(final String arg0, final String arg1) {
            super(CATALOG, "RemoteStreamRedirectShellOutput", arg0, arg1);
        }
    }

    public static final class RequestedPort extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RequestedPort(final String arg0, final String arg1) {
            super(CATALOG, "RequestedPort", arg0, arg1);
        }
    }

    public static final class RequiredCredentialMissing extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RequiredCredentialMissing() {
            super(CATALOG, "RequiredCredentialMissing");
        }
    }

    public static final class RequiredParameterMissing extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public RequiredParameterMissing(final String arg0) {
            super(CATALOG, "RequiredParameterMissing", arg0);
        }
    }

    public static final class ServiceNotRunning extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public ServiceNotRunning(final String arg0) {
            super(CATALOG, "ServiceNotRunning", arg0);
        }
    }

    public static final class SftpFailed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public SftpFailed(final String arg0, final String arg1) {
            super(CATALOG, "SftpFailed", arg0, arg1);
        }
    }

    public static final class SshCredentialRefused extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public SshCredentialRefused(final String arg0, final String arg1) {
            super(CATALOG, "SshCredentialRefused", arg0, arg1);
        }
    }

    public static final class StdErrStreamInterrupted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public StdErrStreamInterrupted(final String arg0, final String arg1) {
            super(CATALOG, "StdErrStreamInterrupted", arg0, arg1);
        }
    }

    public static final class StdOutStreamInterrupted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public StdOutStreamInterrupted(final String arg0, final String arg1) {
            super(CATALOG, "StdOutStreamInterrupted", arg0, arg1);
        }
    }

    public static final class StreamInterrupted extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public StreamInterrupted(final String arg0, final String arg1) {
            super(CATALOG, "StreamInterrupted", arg0, arg1);
        }
    }

    public static final class TunnelCommandFactoryDirection extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public TunnelCommandFactoryDirection(final String arg0, final String arg1, final String arg2) {
            super(CATALOG, "TunnelCommandFactoryDirection", arg0, arg1, arg2);
        }
    }

    public static final class TunnelCommandFactoryLocalPort extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public TunnelCommandFactoryLocalPort() {
            super(CATALOG, "TunnelCommandFactoryLocalPort");
        }
    }

    public static final class TunnelCommandFactoryRemotePort extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public TunnelCommandFactoryRemotePort() {
            super(CATALOG, "TunnelCommandFactoryRemotePort");
        }
    }

    public static final class UserPromptNoValidOption extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UserPromptNoValidOption(final String arg0, final String arg1) {
            super(CATALOG, "UserPromptNoValidOption", arg0, arg1);
        }
    }

    public static final class UsernameEmpty extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UsernameEmpty(final String arg0) {
            super(CATALOG, "UsernameEmpty", arg0);
        }
    }

    public static final class UsernameNull extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public UsernameNull(final String arg0) {
            super(CATALOG, "UsernameNull", arg0);
        }
    }

    public static final class WindowsServiceControlProblemDiagnosed extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public WindowsServiceControlProblemDiagnosed(final String arg0, final String arg1) {
            super(CATALOG, "WindowsServiceControlProblemDiagnosed", arg0, arg1);
        }
    }

    public static final class WindowsServiceUninstallFailedIO extends BaseMsgID {
        private static final long serialVersionUID = 1L;

        public WindowsServiceUninstallFailedIO(final String arg0) {
            super(CATALOG, "WindowsServiceUninstallFailedIO", arg0);
        }
    }
}
