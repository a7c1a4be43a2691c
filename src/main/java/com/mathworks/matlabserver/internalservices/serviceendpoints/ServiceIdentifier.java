package com.mathworks.matlabserver.internalservices.serviceendpoints;

/**
 * Marker interface that indicates that a class is intended to be used as a service identifier
 * 
 */
public interface ServiceIdentifier
{
}
