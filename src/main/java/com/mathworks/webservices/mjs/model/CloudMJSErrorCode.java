package com.mathworks.webservices.mjs.model;

/**
 * Describes various types of error codes at the metadata service level.
 * Check {@link ErrorReturn} for further explanation
 * 
 */
public enum CloudMJSErrorCode {
    // Default error
    UNKNOWN,

    // Service error
    SERVICE_ERROR,

    // Authentication failures
    AUTHENTICATION_ERROR,
    // Session id was empty or null
    SESSION_ID_CANNOT_BE_EMPTY,
    // Session id was specified but is not recognized by the service
    SESSION_NOT_FOUND,
    // Session exists but it expired
    SESSION_EXPIRED,
    // A resource with the same identifier already exists
    RESOURCE_ALREADY_EXISTS,
    // UUID in content/metadata was empty
    EMPTY_UUID,

    // Resource not found
    RESOURCE_NOT_FOUND,

    // The partial content's length in a create request exceeds the service limit
    ILLEGAL_PARTIAL_CONTENT_LENGTH,
    // The start location in a data read or create request is greater than the maximum value allowed
    ILLEGAL_START_LOCATION,
    // The partial content's length in a create request is greater than the maximum amount of data
    // allowed in a request
    PARTIAL_CONTENT_TOO_LARGE,
    // The start location in a data read or create request exceeds the maximum amount of data
    // available at a time
    START_LOCATION_TOO_LARGE,
    // The totalDataSize parameter in a create request exceeds the service limit
    CONTENT_TOO_LARGE,
    // The content list in a create request is empty
    EMPTY_CONTENT_LIST,
    // The queue UUID in a task create request is empty
    EMPTY_QUEUE_UUID,
    // The metadataList in a metadata read/remove request is empty
    EMPTY_METADATA,
    // Maximum number of attempts to upload a partial content has been reached
    MAX_CONTENT_LENGTH_EXCEEDED,
    // The action in a create request is empty
    EMPTY_ACTION,
    // The number of items in a create request exceeds the maximum amount allowed in a request
    TOO_MANY_CONTENTS,
    // Trying to create a session with an empty user ID
    USER_ID_CANNOT_BE_EMPTY,
    // A resource is being created whose parent resource does not exist
    PARENT_RESOURCE_DOES_NOT_EXIST,
    // User has exceeded daily or monthly usage quota
    USAGE_QUOTA_EXCEEDED
}
