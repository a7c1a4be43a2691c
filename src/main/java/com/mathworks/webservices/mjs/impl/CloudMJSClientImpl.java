/*
 * The entry-point client for the service holds the per-session state: endpoint, session,
 * credentials provider and the current queue id. It hands out one access object per API area
 * (queue, data, task, job, config). Each access object is created in init() around this client and
 * wrapped with SessionExpirationProxy.newInstance, and it reads the endpoint, session id and queue
 * id back from the client whenever it builds a request. Login takes a token, either given directly
 * or from a credentials provider, calls "/service/v1/login" and stores the returned session id and
 * relogin interval as a SessionContext. Logout sends the session id and then clears it. Server
 * error code strings are turned into specific exception types in generateClientSideException.
 */
package com.mathworks.webservices.mjs.impl;

import com.mathworks.webservices.client.core.ClientConfiguration;
import com.mathworks.webservices.client.core.http.HttpMethodName;
import com.mathworks.webservices.client.core.http.HttpRequest;
import com.mathworks.webservices.client.core.http.MathWorksHttpClient;
import com.mathworks.webservices.mjs.CloudMJSClient;
import com.mathworks.webservices.mjs.CloudMJSConfigAccess;
import com.mathworks.webservices.mjs.CloudMJSDataAccess;
import com.mathworks.webservices.mjs.CloudMJSJobAccess;
import com.mathworks.webservices.mjs.CloudMJSQueueAccess;
import com.mathworks.webservices.mjs.CloudMJSTaskAccess;
import com.mathworks.webservices.mjs.core.GDSWebServiceClient;
import com.mathworks.webservices.mjs.core.SessionContext;
import com.mathworks.webservices.mjs.core.SessionExpirationProxy;
import com.mathworks.webservices.mjs.exception.AuthenticationException;
import com.mathworks.webservices.mjs.exception.CloudMJSBaseException;
import com.mathworks.webservices.mjs.exception.ContentListEmptyException;
import com.mathworks.webservices.mjs.exception.ContentTooLargeException;
import com.mathworks.webservices.mjs.exception.IllegalPartialContentLengthException;
import com.mathworks.webservices.mjs.exception.IllegalStartLocationException;
import com.mathworks.webservices.mjs.exception.MaximumContentLengthExceededException;
import com.mathworks.webservices.mjs.exception.MetadataEmptyException;
import com.mathworks.webservices.mjs.exception.NoUserIdException;
import com.mathworks.webservices.mjs.exception.NotLoggedInException;
import com.mathworks.webservices.mjs.exception.ParentResourceNotExistException;
import com.mathworks.webservices.mjs.exception.PartialContentTooLargeException;
import com.mathworks.webservices.mjs.exception.QueueNotSpecifiedException;
import com.mathworks.webservices.mjs.exception.QuotaExceededException;
import com.mathworks.webservices.mjs.exception.ResourceExistsException;
import com.mathworks.webservices.mjs.exception.ResourceNotFoundException;
import com.mathworks.webservices.mjs.exception.ServiceException;
import com.mathworks.webservices.mjs.exception.SessionExpiredException;
import com.mathworks.webservices.mjs.exception.SessionNotFoundException;
import com.mathworks.webservices.mjs.exception.StartLocationTooLargeException;
import com.mathworks.webservices.mjs.exception.TooManyContentsException;
import com.mathworks.webservices.mjs.exception.UnknownErrorException;
import com.mathworks.webservices.mjs.exception.UuidNotSpecifiedException;
import com.mathworks.webservices.mjs.model.CloudMJSErrorCode;
import com.mathworks.webservices.mjs.model.request.CloudLoginRequest;
import com.mathworks.webservices.mjs.model.request.CloudLogoutRequest;
import com.mathworks.webservices.mjs.model.request.CredentialsProvider;
import com.mathworks.webservices.mjs.model.response.LoginResponse;
import com.mathworks.webservices.mjs.model.response.LogoutResponse;

import java.util.Date;

/**
* The <code>CloudMJSClientImpl</code> class provides the implementation for the entry point service
* 
*/
public class CloudMJSClientImpl extends GDSWebServiceClient implements CloudMJSClient {

	/**
	 * Access objects built once in init(). Each is the proxy returned by SessionExpirationProxy
	 * around an implementation that holds this client.
	 */
	private CloudMJSQueueAccess cloudMJSQueueAccess;
	private CloudMJSDataAccess cloudMJSDataAccess;
	private CloudMJSTaskAccess cloudMJSTaskAccess;
	private CloudMJSJobAccess cloudMJSJobAccess;
	private CloudMJSConfigAccess cloudMJSConfigAccess;
	/**
	 * Kept only through the protected getter and setter below.
	 */
	private Date sessionExpirationDate;
	/**
	 * Stored at login and used later for relogin tokens and for reporting new session ids.
	 */
	private CredentialsProvider credentialsProvider;
	/**
	 * Read by the access classes each time they build a queue-scoped request. When it is null, no
	 * queueUuid parameter is sent.
	 */
	private String queueUuid;

	/**
	 * Creates a <code>CloudMJSClientImpl</code> instance with the given endpoint and clientString
	 * 
	 */
	public CloudMJSClientImpl(String endpoint, String clientString) {
		// Delegates first so that init() runs. The endpoint and client string are set afterwards,
		// which still reaches the access objects because they read the endpoint from this client
		// per request.
		this(new ClientConfiguration());
		this.setEndpoint(endpoint);
		this.setClientString(clientString);
	}

	/**
	 * Creates a <code>CloudMJSClientImpl</code> instance with the default client configuration
	 * 
	 */
	public CloudMJSClientImpl() {
		this(new ClientConfiguration());
	}

	/**
	 * Creates a <code>CloudMJSClientImpl</code> instance with the given client configuration
	 * 
	 */
	public CloudMJSClientImpl(ClientConfiguration clientConfiguration) {
		super(clientConfiguration);
		// The access objects must exist before any getter such as getJobAccess() is called, so
		// every constructor ends here.
		this.init();
	}
	
	/**
	 * Creates a <code>CloudMJSClientImpl</code> instance with the given http client
	 * 
	 */
	public CloudMJSClientImpl(MathWorksHttpClient httpClient) {
		super(httpClient);
		this.init();
	}
	
	/**
	 * Creates the session-expiration aware access proxies for this client
	 * 
	 */
	private void init() {
		// Each implementation receives this client and is wrapped in a proxy typed by its
		// interface. Callers of getQueueAccess() and the other getters receive the proxy, not the
		// implementation.
		this.cloudMJSQueueAccess = (CloudMJSQueueAccess) SessionExpirationProxy.newInstance(new CloudMJSQueueAccessImpl(this), CloudMJSQueueAccess.class, this);
		this.cloudMJSDataAccess = (CloudMJSDataAccess) SessionExpirationProxy.newInstance(new CloudMJSDataAccessImpl(this), CloudMJSDataAccess.class, this);
		this.cloudMJSTaskAccess = (CloudMJSTaskAccess) SessionExpirationProxy.newInstance(new CloudMJSTaskAccessImpl(this), CloudMJSTaskAccess.class, this);
		this.cloudMJSJobAccess = (CloudMJSJobAccess) SessionExpirationProxy.newInstance(new CloudMJSJobAccessImpl(this), CloudMJSJobAccess.class, this);
		this.cloudMJSConfigAccess = (CloudMJSConfigAccess) SessionExpirationProxy.newInstance(new CloudMJSConfigAccessImpl(this), CloudMJSConfigAccess.class, this);
	}

	/**
	 * Returns the endpoint associated for this service
	 * 
	 */
	@Override
	public String getEndpoint() {
		// Returns the endpoint field inherited from the base client, the one used by the access
		// classes and by login and logout.
		return endpoint;
	}
	
	/**
	 * Returns a String indicating where the POJOs are housed for Unmarshalling of server response
	 * 
	 */
	@Override
	protected String getContextPath() {
		// The package from which response payload classes are taken when server responses are
		// unmarshalled.
		return "com.mathworks.webservices.mjs.model.response";
	}
	
	/**
	 * Returns the queueUuid used for queue based operations
	 * 
	 */
	public synchronized String getQueueUuid() {
		// Synchronized together with setQueueUuid, so any thread building a request sees the
		// latest queue id that was set.
		return this.queueUuid;
	}
	
	/**
	 * Sets the queueUuid to the provided queueUuid Identification for queue based operations
	 * 
	 */
	public synchronized void setQueueUuid(String queueUuid) {
		this.queueUuid = queueUuid;
	}

	/**
	 * Log into the endpoint associated with the client with the provided credentials
	 * 
	 */
	@Override
	public LoginResponse login(CloudLoginRequest loginRequest) {
		// An explicit login token wins. The provider is asked for a token only when none was
		// given.
		String token = loginRequest.getLoginToken();
		if(token == null && loginRequest.getCredentialsProvider() != null) {
			token = loginRequest.getCredentialsProvider().getToken();
		}
		// The provider is replaced on every login, even when an explicit token was used or the
		// provider is null. A later getReloginToken() then follows this value.
		this.credentialsProvider = loginRequest.getCredentialsProvider();
		return this.loginInternal(token, loginRequest.getClientString());
	}

	/**
	 * Log out of the endpoint associated with the client
	 * 
	 */
	@Override
	public LogoutResponse logout(CloudLogoutRequest logoutRequest)  {
		// The session id is sent first and cleared only after the call returns. If the logout call
		// throws, the client keeps its session id.
		LogoutResponse logoutResponse = this.logoutInternal(this.getSessionId(), logoutRequest.getClientString());
		this.setSessionId(null);
		return logoutResponse;
	}

	/**
	 * Internal call to log into the endpoint associated with the client
	 * 
	 */
	@Override
	protected LoginResponse loginInternal(String loginToken, String clientString) {
		// A GET with the token in the x-mw-authentication-token header. The client string is set
		// only when given.
		HttpRequest req = new HttpRequest(HttpMethodName.GET, this.endpoint, "/service/v1/login");
		req.addHeader("x-mw-authentication-token", loginToken);
		if(clientString != null) {
			req.setClientString(clientString);
		}
		LoginResponse loginResponse = (LoginResponse)this.executeRequestNew(req).getResponsePayload();
		// The relogin interval and the new session id from the response become the client's
		// session context, which the access classes then send as x-mw-gds-session-id.
		this.setSessionContext(new SessionContext(loginResponse.getMinutesBeforeRelogin(), loginResponse.getSessionId()));
		return loginResponse;
	}

	/**
	 * Internal call to logout out of the endpoint associated with the client
	 * 
	 */
	@Override
	protected LogoutResponse logoutInternal(String sessionId, String clientString) {
		HttpRequest req = new HttpRequest(HttpMethodName.GET, this.endpoint, "/service/v1/logout");
		// Logout identifies the session by the same header the access requests use.
		req.addHeader("x-mw-gds-session-id", sessionId);
		if(clientString != null) {
			req.setClientString(clientString);
		}
		return (LogoutResponse)this.executeRequestNew(req).getResponsePayload();
	}

	@Override
	protected void newSession(String sessionId) {
		// Passes the new session id on to the credentials provider stored at the last login.
		this.credentialsProvider.newSession(sessionId);
	}

	@Override
	protected String getReloginToken() {
		// Without a provider from login there is no way to get a fresh token, so null is returned.
		if (this.credentialsProvider != null) {
			return this.credentialsProvider.getToken();
		} else {
			return null;
		}
	}

	/**
	 * Gives access to the Job API
	 * 
	 */
	@Override
	public CloudMJSJobAccess getJobAccess() {
		return this.cloudMJSJobAccess;
	}
	
	/**
	 * Gives access to the Task API
	 * 
	 */
	@Override
	public CloudMJSTaskAccess getTaskAccess() {
		return this.cloudMJSTaskAccess;
	}
	
	/**
	 * Gives access to the Data API
	 * 
	 */
	@Override
	public CloudMJSDataAccess getDataAccess() {
		return this.cloudMJSDataAccess;
	}
	
	/**
	 * Returns the proxied queue access created in init().
	 */
	@Override
	public CloudMJSQueueAccess getQueueAccess() {
		return this.cloudMJSQueueAccess;
	}

	/**
	 * Returns the proxied configuration access created in init().
	 */
	public CloudMJSConfigAccess getConfigAccess() {
		return cloudMJSConfigAccess;
	}

	@Override
	protected CloudMJSBaseException generateClientSideException(String errorString, RuntimeException exception) {
		// The caught exception's message becomes the message of the new exception, and the
		// exception itself is kept as its cause.
		String errorMessage = exception.getLocalizedMessage();
		try {
			// The server's error string must match a CloudMJSErrorCode constant name exactly. For
			// example, "SESSION_EXPIRED" becomes SessionExpiredException, while a string with no
			// matching constant makes valueOf throw and ends up in the catch below.
			CloudMJSErrorCode errorCode = CloudMJSErrorCode.valueOf(errorString);
			switch (errorCode) {

				case SERVICE_ERROR:
					return new ServiceException(errorMessage, exception);

				case AUTHENTICATION_ERROR:
					return new AuthenticationException(errorMessage, exception);

				case SESSION_ID_CANNOT_BE_EMPTY:
					return new NotLoggedInException(errorMessage, exception);

				case SESSION_NOT_FOUND:
					return new SessionNotFoundException(errorMessage, exception);
					
				case SESSION_EXPIRED:
					return new SessionExpiredException(errorMessage, exception);
					
				case RESOURCE_ALREADY_EXISTS:
					return new ResourceExistsException(errorMessage, exception);
				
				case EMPTY_UUID:
					return new UuidNotSpecifiedException(errorMessage, exception);
				
				case EMPTY_CONTENT_LIST:
					return new ContentListEmptyException(errorMessage, exception);
					
				case RESOURCE_NOT_FOUND:
					return new ResourceNotFoundException(errorMessage, exception);
				
				case ILLEGAL_PARTIAL_CONTENT_LENGTH:
					return new IllegalPartialContentLengthException(errorMessage, exception);
					
				case ILLEGAL_START_LOCATION:
					return new IllegalStartLocationException(errorMessage, exception);
					
				case PARTIAL_CONTENT_TOO_LARGE:
					return new PartialContentTooLargeException(errorMessage, exception);
					
				case START_LOCATION_TOO_LARGE:
					return new StartLocationTooLargeException(errorMessage, exception);
					
				case CONTENT_TOO_LARGE:
					return new ContentTooLargeException(errorMessage, exception);
					
				case EMPTY_QUEUE_UUID:
					return new QueueNotSpecifiedException(errorMessage, exception);
				
				case EMPTY_METADATA:
					return new MetadataEmptyException(errorMessage, exception);
				
				case MAX_CONTENT_LENGTH_EXCEEDED:
					return new MaximumContentLengthExceededException(errorMessage, exception);
				
				case TOO_MANY_CONTENTS:
					return new TooManyContentsException(errorMessage, exception);
					
				case USER_ID_CANNOT_BE_EMPTY:
					return new NoUserIdException(errorMessage, exception);
					
				case PARENT_RESOURCE_DOES_NOT_EXIST:
					return new ParentResourceNotExistException(errorMessage, exception);
				
				case USAGE_QUOTA_EXCEEDED:
					return new QuotaExceededException(errorMessage, exception);
				
				case EMPTY_ACTION:
					// Both SERVICE_ERROR and EMPTY_ACTION map to ServiceException.
					return new ServiceException(errorMessage, exception);
				
				default:
					// Reached for enum constants that have no case above. The code name is passed
					// along so callers can still tell it apart.
					return new UnknownErrorException("Unexpected error code in server response", errorCode.toString(), exception);
			}

		} catch (IllegalArgumentException iae) {
			// Error strings with no matching enum constant are reported with the raw string, in
			// both the message and the code argument.
			return new UnknownErrorException("Unknown error received from server: " + errorString , errorString, exception);
		}
	}

	protected Date getSessionExpirationDate() {
		return this.sessionExpirationDate;
	}

	protected CredentialsProvider getCredentialsProvider() {
		return this.credentialsProvider;
	}

	protected void setSessionExpirationDate(Date sessionExpirationDate) {
		this.sessionExpirationDate = sessionExpirationDate;
	}

}
