package com.mathworks.matlabserver.serviceregistry;

import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceIdentifier;

import java.util.Map;

/**
 * The ServiceRegistry interface provides methods for registering and retrieving internal services' endpoint configuration.
 */
public interface ServiceRegistry
{
   /**
    * Request properties use this key to name the service being asked for. ServiceRegistryNullImpl
    * also uses it as a key in its result.
    */
   public static final String SERVICE_FIELD = "service";

   /**
    * Register a new service.
    * 
    * @param serviceIdentifier the service identifier.
    * @param serviceProperties the services properties.
    */
   void registerService(ServiceIdentifier serviceIdentifier, Map<String, String> serviceProperties);

   /**
    * Remove a service.
    * 
    * @param serviceIdentifier the service identifier.
    * 
    */
   void removeService(ServiceIdentifier serviceIdentifier);

   /**
    * Query the services properties.
    * 
    * @param serviceIdentifier the identifier of the service.
    * 
    * @return a map of properties associated with the given service.
    */
   Map<String, String> getService(ServiceIdentifier serviceIdentifier);
}
