package com.mathworks.matlabserver.connectorcommon.clienttype;

/**
 * The client type of the request that the current thread serves; none until one is set.
 */
class ClientTypeHolder extends ThreadLocal<String> {
}
