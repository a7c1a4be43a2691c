/*
 * Defines string constants for the service protocol: a path prefix, a version segment used to
 * build the top-level resource paths, sub-resource suffixes, request parameter names and header
 * names. The task access code, for example, addresses TASKS_RESOURCE and attaches uuid, jobUuid,
 * sequence and state as indexed criteria parameters.
 */
package com.mathworks.webservices.mjs.model;

/**
 * Constants used at the protocol level by client and server components.
 * 
 */
public class CloudMJSProtocolConstants {

	
    // -- Start of context --
	public static final String PATH_PREFIX = "/service";
	
    /**
     * Each top-level resource path below is this segment plus a name, so TASKS_RESOURCE is
     * "/v1/tasks".
     */
    public static final String PROTOCOL_VERSION = "/v1";
    
    // -- Resources --

    public static final String LOGIN_RESOURCE = PROTOCOL_VERSION + "/login";
    public static final String LOGOUT_RESOURCE = PROTOCOL_VERSION + "/logout";

    public static final String JOBS_RESOURCE = PROTOCOL_VERSION + "/jobs";
    public static final String TASKS_RESOURCE = PROTOCOL_VERSION + "/tasks";
    public static final String DATA_RESOURCE = PROTOCOL_VERSION + "/data";
    public static final String QUEUE_RESOURCE = PROTOCOL_VERSION + "/queue";    

    public static final String CONFIGURATION_RESOURCE  = PROTOCOL_VERSION + "/config";
    /**
     * These suffixes carry no version segment of their own, unlike CONFIGURATION_RESOURCE.
     */
    public static final String SERVER_CONFIGURATION_SUB_RESOURCE = "/server";
    public static final String STORAGE_SUB_RESOURCE = "/storage";

    // -- Sub-resources --

    public static final String METADATA_READ = "/metadataRead";
    public static final String READ   = "/read";
    public static final String REMOVE = "/remove";

    // -- Literals --

    public static final String ACTION    = "action";
    
    public static final String UUID       = "uuid";
    public static final String JOB_UUID   = "jobUuid";
    public static final String TASK_UUID  = "taskUuid";
                       
    public static final String QUEUE_UUID       = "queueUuid";
    public static final String START_LOCATION   = "startLocation";
    public static final String LENGTH           = "length";
    public static final String TOTAL_DATA_SIZE  = "totalDataSize";
    
     
    public static final String CRITERIA        = "criteria";
    public static final String ORIGINAL_UUID   = "originalUuid";
    /**
     * Task removal sends this parameter only when the request's allowRemoveAll value is non-null.
     */
    public static final String ALLOW_REMOVE_ALL = "allowRemoveAll";
    
    public static final String SEQUENCE = "sequence";
    public static final String STATE    = "state";

    public static final String QUEUENUM = "queuenum";

    public static final String TYPE = "type";

    /**
     * Task create and update both post to TASKS_RESOURCE; update differs only by adding
     * updateExisting=true. Metadata reads likewise add metadataOnly=true to an otherwise identical
     * GET.
     */
    public static final String UPDATE_EXISTING = "updateExisting";
    public static final String METADATA_ONLY   = "metadataOnly";
    
    // -- Headers --

    public static final String AUTHENTICATION_TOKEN = "x-mw-authentication-token";
    public static final String SESSION_ID = "x-mw-gds-session-id";

}
