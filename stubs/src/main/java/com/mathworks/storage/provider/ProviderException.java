/*
 * Stand-in for the host storage layer's error: a code and the resource it concerns.
 */
package com.mathworks.storage.provider;

public class ProviderException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ProviderErrorCode fErrorCode;

    public ProviderException(final ProviderErrorCode errorCode, final StorageURI uri) {
        super(errorCode + ": " + uri);
        fErrorCode = errorCode;
    }

    public ProviderErrorCode getErrorCode() {
        return fErrorCode;
    }
}
