/*
 * Builds the HTTP requests shared by the service access classes from the client's endpoint,
 * session id and optional queue id. The paths take the form "/service" + a base path + an optional
 * percent-encoded resource name. It also holds the common checks (session present, request given),
 * progress-reporter calls, list chunking and "criteria[i][key]" query parameters. Subclasses get
 * the one client passed at construction through getCloudMJSClient() and read its state again on
 * every request, so login, logout or a queue change on the client shows up in the next request
 * built.
 */
package com.mathworks.webservices.mjs.impl;

import com.mathworks.webservices.mjs.core.http.EntityEnclosingRequest;
import com.mathworks.webservices.client.core.http.HttpMethodName;
import com.mathworks.webservices.client.core.http.HttpRequest;
import com.mathworks.webservices.mjs.core.http.RequestContent;
import com.mathworks.webservices.mjs.exception.IllegalNameException;
import com.mathworks.webservices.mjs.exception.NotLoggedInException;
import com.mathworks.webservices.mjs.exception.OperationAbortedException;
import com.mathworks.webservices.mjs.exception.RequestNotSpecifiedException;
import com.mathworks.webservices.mjs.model.ProgressReport;
import com.mathworks.webservices.mjs.model.ProgressReporter;
import com.mathworks.webservices.mjs.model.request.CloudBaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * The <code>BaseServiceImpl</code> class provides for the implementation common methods across the various access interfaces
 * 
 */
public abstract class BaseServiceImpl {

	/**
	 * Characters left as they are when a resource name is encoded; every other character is
	 * percent-escaped. With '%' cleared, "my file" encodes to "my%20file" and an already escaped
	 * "a%20b" becomes "a%2520b".
	 */
	private static final BitSet allowedCharsInPath = new BitSet(256);
	
	static {
		// Starts from the Commons HttpClient set of characters allowed within a URI path, before
		// the two changes below.
		allowedCharsInPath.or(URI.allowed_within_path);
		allowedCharsInPath.clear(37); // % needs to be escaped even if already escaped
		allowedCharsInPath.set(47); // '/' is valid inside a path
	}
	
	/**
	 * The client whose endpoint, session id and queue id are read each time a request is built
	 * here.
	 */
	private final CloudMJSClientImpl cloudMJSClient;

	/**
	 * Creates a <code>BaseServiceImpl</code> instance with the given client
	 * 
	 */
	protected BaseServiceImpl(CloudMJSClientImpl cloudMJSClient) {
		this.cloudMJSClient = cloudMJSClient;
	}
	
	/**
	 * Returns the CloudMJSClient associated with this service
	 * 
	 */
	protected CloudMJSClientImpl getCloudMJSClient() {
		return this.cloudMJSClient;
	}
	
	/**
	 * Creates a <code>HttpRequest</code> with the <code>queueUuid</code> as
	 * parameter
	 * 
	 */
	protected HttpRequest createHttpRequestWithQueueContext(HttpMethodName httpMethodName, String pathWithoutResourceName,
			String resourceName, CloudBaseRequest cloudBaseRequest) {
		// Builds the request like createHttpRequest and only then adds the queue parameter. With
		// no queue id set on the client the request carries no queueUuid at all.
		HttpRequest httpRequest = this.createHttpRequest(httpMethodName, pathWithoutResourceName, resourceName, cloudBaseRequest);
		String queueUuid = this.getCloudMJSClient().getQueueUuid();
		if (queueUuid != null) {
			httpRequest.addParameter("queueUuid", queueUuid);
		}
		return httpRequest;
	}


	/**
	 * Creates a <code>HttpRequest</code>
	 * 
	 */
	protected HttpRequest createHttpRequest(HttpMethodName httpMethodName, String pathWithoutResourceName, String resourceName, CloudBaseRequest cloudBaseRequest) {
		// The endpoint is read at call time. For example, base path "/v1/jobs" and resource "job
		// 1" give the path "/service/v1/jobs/job%201".
		HttpRequest httpRequest = new HttpRequest(httpMethodName, this.getCloudMJSClient().getEndpoint(), "/service" + createPath(pathWithoutResourceName, resourceName));
		// Every request from this method carries the current session id. After logout that value
		// is whatever the client's getSessionId() then returns.
		httpRequest.addHeader("x-mw-gds-session-id", this.getCloudMJSClient().getSessionId());
		// The per-request client string is set only when one is supplied; otherwise the request
		// keeps whatever HttpRequest uses by default.
		if (cloudBaseRequest != null && cloudBaseRequest.getClientString() != null) {
			httpRequest.setClientString(cloudBaseRequest.getClientString());
		}
		return httpRequest;
	}

	/**
	 * Creates a <code>EntityEnclosingRequest</code>
	 * 
	 */
	protected EntityEnclosingRequest createEntityEnclosingRequest(ByteArrayOutputStream contentOutputStream, String contentType,
			String pathWithoutResourceName, String resourceName, CloudBaseRequest cloudBaseRequest) {
		// The whole buffered body is taken as a byte array and wrapped together with its content
		// type.
		byte[] content = contentOutputStream.toByteArray();
		RequestContent requestContent = new RequestContent(content, contentType);
		return createEntityEnclosingRequest(requestContent, pathWithoutResourceName, resourceName, cloudBaseRequest);
	}

	/**
	 * Creates a <code>EntityEnclosingRequest</code>
	 * 
	 */
	protected EntityEnclosingRequest createEntityEnclosingRequest(InputStream content, String contentType,
			Long contentLength, String pathWithoutResourceName, String resourceName, CloudBaseRequest cloudBaseRequest) {
		// The stream and its stated length go into the content as they are, without being read
		// here.
		RequestContent requestContent = new RequestContent(content, contentLength, contentType);
		return createEntityEnclosingRequest(requestContent, pathWithoutResourceName, resourceName, cloudBaseRequest);
	}

	private EntityEnclosingRequest createEntityEnclosingRequest(RequestContent requestContent, String pathWithoutResourceName, String resourceName,
			CloudBaseRequest cloudBaseRequest) {
		// Entity-enclosing requests are always PUT. Unlike createHttpRequest, this always adds the
		// queue id when the client has one.
		EntityEnclosingRequest httpRequest = new EntityEnclosingRequest(HttpMethodName.PUT, this.getCloudMJSClient().getEndpoint(), "/service" + createPath(pathWithoutResourceName, resourceName));
		httpRequest.setRequestContent(requestContent);
		httpRequest.addHeader("x-mw-gds-session-id", this.getCloudMJSClient().getSessionId());
		if (cloudBaseRequest != null && cloudBaseRequest.getClientString() != null) {
			httpRequest.setClientString(cloudBaseRequest.getClientString());
		}
		String queueUuid = this.getCloudMJSClient().getQueueUuid();
		if (queueUuid != null) {
			httpRequest.addParameter("queueUuid", queueUuid);
		}
		return httpRequest;
	}

	/**
	 * Generic validation of a <code>CloudBaseRequest</code>
	 * 
	 */
	protected void basicValidation(CloudBaseRequest cloudBaseRequest) throws NotLoggedInException, RequestNotSpecifiedException {
		// The session is checked before the request argument, so a caller who is not logged in
		// gets NotLoggedInException even when the request is null.
		if (this.isEmpty(this.getCloudMJSClient().getSessionId())) {
			throw new NotLoggedInException();
		}
		if (cloudBaseRequest == null) {
			throw new RequestNotSpecifiedException();
		}
	}
	
	/**
	 * Returns true if the passed string is null or empty
	 * 
	 */
	protected boolean isEmpty(String arg) {
		return (arg == null || arg.isEmpty());
	}
	
	/**
	 * Executes the {@link ProgressReporter#reportStatus(ProgressReport)} method with the given arguments. Any runtime exceptions
	 * from the {@link ProgressReporter} instance are swallowed. If the {@link ProgressReporter} instance requests to abort the
	 * operation, that is obeyed.
	 * 
	 */
	protected <T extends ProgressReport> void reportStatus(ProgressReporter<T> progressReporter, T progressReport, String operation) {
		try {
			if (progressReporter != null) {
				// A null reporter means no reporting, and the operation goes on.
				ProgressReporter.ProgressResponse progressResponse = progressReporter.reportStatus(progressReport);
				if (ProgressReporter.ProgressResponse.ABORT.equals(progressResponse)) {
					throw new OperationAbortedException(operation);
				}
			}
		} catch (OperationAbortedException e) {
			// An abort asked for by the reporter must reach the caller, so it is rethrown before
			// the catch-all below can swallow it.
			throw e;
		} catch (Throwable th) {
			//we ignore all errors thrown from the progressReporter
		}
	}
	
	/**
	 * Divides a <code>List</code> into sublists of <code>newSize</code>
	 * 
	 */
	protected <T> List<List<T>> subLists(List<T> list, int newSize) {
		int listSize = list.size();
		// The capacity is sized for the chunk count. For example, 5 items with newSize 2 give the
		// sublists [0,2), [2,4) and [4,5), three in all. An empty list gives an empty result.
		List<List<T>> result = new ArrayList<List<T>>(listSize/newSize + 1);
		for(int i = 0; i < listSize ; i = i + newSize) {
			// The last chunk is cut at the list size, so it may be shorter than newSize. Each
			// chunk is a subList view of the list that was passed in.
			result.add(list.subList(i, Math.min(listSize, i + newSize)));
		}
		return result;
	}


	/**
	 * Adds a numeric criteria parameter to the provided <code>HttpRequest</code>
	 * 
	 */
	protected void addCriteriaParam(HttpRequest request, int criteriaIndex, String criteriaKey, Number value) {
		// A null number adds nothing. Otherwise its toString() goes through the same empty check
		// as string values.
		if (value != null) {
			addCriteriaParam(request, criteriaIndex, criteriaKey, value.toString());
		}
	}

	/**
	 * Adds a parameter to the provided <code>HttpRequest</code>
	 * 
	 */
	protected void addCriteriaParam(HttpRequest request, int criteriaIndex, String criteriaKey, String value) {
		// Null or empty values are skipped, so optional criteria can be passed without the caller
		// checking them.
		if (!this.isEmpty(value)) {
			// For example, index 1, key "state" and value "3" add the parameter
			// criteria[1][state]=3.
			String paramKey = "criteria[" + criteriaIndex + "][" + criteriaKey + "]";
			request.addParameter(paramKey, value);
		}
	}

	private String createPath(String pathWithoutResourceName, String resourceName) {
		StringBuilder path = new StringBuilder(pathWithoutResourceName);
		// A null or empty resource name leaves the base path as it is, with no trailing '/'.
		if (!this.isEmpty(resourceName)) {
			// This must run before encoding, because '/' is in the allowed set and would otherwise
			// pass through unescaped and split the name into extra path segments.
			sanitize(resourceName);
			path.append("/").append(encodeResource(resourceName));
		}
		return path.toString();
	}
	
	private void sanitize(String resourceName) {
		if (resourceName.contains("/")) {
			throw new IllegalNameException("Resource name should not contain /");
		}
	}

	protected String encodeResource(String resourceName) throws IllegalNameException {
		try {
			// Any character not in allowedCharsInPath is percent-escaped.
			return URIUtil.encode(resourceName, allowedCharsInPath);
		} catch (URIException e) {
			// A URIException from the encoder is turned into an IllegalNameException, with the
			// name in the message and the original exception as the cause.
			throw new IllegalNameException("Resource name " + resourceName + " is illegal", e);
		}
	}

}
