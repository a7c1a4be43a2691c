package com.mathworks.webservices.mjs.model.request;

/**
 * Reads the queues of the user.
 */
public class CloudQueueMetadataReadRequest extends CloudBaseRequest {
}
