package com.mathworks.webservices.mjs.model.request;

/**
 * Asks how much storage the user's jobs take.
 */
public class StorageUsageGetRequest extends CloudBaseRequest {
}
