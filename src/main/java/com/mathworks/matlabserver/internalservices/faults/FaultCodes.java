/*
 * Holds the string fault codes that go into MessageFaultDO objects. Apart from the first two, each
 * value has the form Prefix.Reason, where the part before the dot groups codes by the service area
 * it names. The class has only public constants. GENERAL_SERVER_FAULT_CODE is the fallback that
 * FaultUtils.create and the MLSException constructors use when no more specific code is available.
 */
package com.mathworks.matlabserver.internalservices.faults;

public class FaultCodes {
    /**
     * FaultUtils.create(String) always uses this code. FaultUtils.create(Exception) uses it when
     * the exception yields no fault of its own and is not a timeout. MLSException uses it when the
     * wrapped cause is not itself an MLSException.
     */
    public static final String GENERAL_SERVER_FAULT_CODE = "GeneralServerFault";

    public static final String SERIVCE_UNAVAILABLE = "RemoteServiceUnavailable";

    /**
     * The SecurityService codes run from here through SESSION_ALREADY_AUTHENTICATED. The string
     * value is what a MessageFaultDO carries, so renaming a constant leaves faults unchanged, but
     * editing its value changes every fault built from it.
     */
    public static final String CONCURRENT_SESSION = "SecurityService.ConcurrentSession";
    public static final String USER_NOT_AUTHORIZED = "SecurityService.UserNotAuthorized";
    public static final String USER_NOT_ENTITLED = "SecurityService.UserNotEntitled";
    public static final String EMAIL_NOT_VERIFIED = "SecurityService.EmailNotVerified";
    public static final String INVALID_LOGIN_CREDENTIALS = "SecurityService.InvalidLoginCredentials";
    public static final String LOGIN_SERVICE_ERROR = "SecurityService.LoginServiceError";
    public static final String INVALID_ACTIVATION_KEY = "SecurityService.InvalidActivationKey";
    public static final String USER_NOT_PROVISIONED = "SecurityService.UserNotProvisioned";
    public static final String INVALID_TERMS_OF_USE = "SecurityService.InvalidTermsOfUse";
    public static final String USER_MISSING_USERID = "SecurityService.MissingUserId";
    public static final String USERID_NOT_AVAILABLE = "SecurityService.UserIdNotAvailable";
    public static final String USERID_NOT_VALID = "SecurityService.UserIdNotValid";
    public static final String CREATE_PROFILE_ERROR = "SecurityService.CreateProfileError";
    public static final String SESSION_ALREADY_AUTHENTICATED = "SecurityService.SessionAlreadyAuthenticated";
    public static final String FILE_SERVICE_IO_ERROR_CODE = "FileService.IOError";
    public static final String VERSION_SERVICE_ERROR = "VersionService.Error";
    public static final String MAX_FIGURES_EXCEEDED = "FigureService.MaxFiguresExceeded";
    /**
     * Six ComputeService codes follow, through INVALID_CWD. The one named as a warning is stored
     * exactly like the others.
     */
    public static final String INVALID_MESSAGE_FOR_WORKER_STATE = "ComputeService.InvalidMessageForWorkerState";
    public static final String NO_WORKERS_AVAILABLE = "ComputeService.NoWorkersAvailable";
    public static final String EVAL_TRUNCATE_RESULT_WARNING_CODE = "ComputeService.EvalTruncateResultWarning";
    public static final String WORKER_NO_LONGER_AVAILABLE = "ComputeService.WorkerNoLongerAvailable";
    public static final String WORKER_RESPONSE_FAILURE = "ComputeService.WorkerResponseFailure";
    public static final String INVALID_CWD = "ComputeService.InvalidCwd";
    public static final String AUTHORIZATION_PROCESS_FAILURE = "AuthorizationService.ProcessFailure";
    public static final String SHARING_GENERAL_ERROR = "SharingService.GeneralError";
    public static final String SHARING_INVALID_USERID = "SharingService.InvalidUserID";
    /**
     * The Request prefix appears here and again in INVALID_MESSAGE at the end, so a search by
     * prefix has to look past the Sessions, PathManager and MATLAB entries.
     */
    public static final String REQUEST_IGNORED = "Request.Ignored";
    public static final String REQUEST_TIMEOUT = "Request.Timeout";
    public static final String SESSIONS_ERROR = "Sessions.Error";
    public static final String MATLAB_SESSION_RESET = "Sessions.MATLABSessionReset";
    public static final String FILENAME_ALREADY_ON_PATH = "PathManager.FilenameAlreadyOnPath";
    public static final String MATLAB_CODE_ERROR = "MATLAB.CodeError"; //an error thrown from the user's Matlab code submitted for execution
    public static final String INVALID_MESSAGE = "Request.InvalidMessage";

}
