package com.mathworks.matlabserver.connectorcommon.fileservices.impl;

/**
 * Exposes the session home on a converter without going through its path handler.
 */
public interface FileNameConverterConnector {

    /**
     * Returns a filesystem path representing the session home folder. Session home
     * is a special folder that is used by the Connector to work with files.
     * 
     * @return a string representing the session path
     */
    public String getSessionHome();
}
