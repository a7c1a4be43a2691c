/*
 * Stand-in for the host storage layer's error codes.
 */
package com.mathworks.storage.provider;

public enum ProviderErrorCode {
    ResourceNotFound
}
