package com.mathworks.matlabserver.internalservices.file;

/**
 * Marker interface for all the file requests
 *
 */
public interface FileServiceRequest
{
}
