package com.mathworks.matlabserver.serviceregistry.impl;

import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceIdentifier;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceIdentifierEnum;
import com.mathworks.matlabserver.serviceregistry.ServiceRegistry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class ServiceRegistryEnumImpl implements ServiceRegistry
{
   /**
    * Keys are identifiers. Values are the callers' own maps, which are stored without copying.
    */
   private final Logger logger = Logger.getLogger(ServiceRegistryEnumImpl.class.getName());
   /** the service registry, mapping each service to their configuration properties */
   private final ConcurrentHashMap<ServiceIdentifier, Map<String, String>> serviceRegistry = new ConcurrentHashMap<ServiceIdentifier, Map<String, String>>();

   /**
    * Register the service in the service registry.
    *
    * @param serviceIdentifier the service identifier.
    * @param serviceProperties the services properties.
    */
   @Override
   public void registerService(final ServiceIdentifier serviceIdentifier, final Map<String, String> serviceProperties)
   {
      // Logged before validation, so rejected null identifiers also show up in the log.
      logger.info("Register " + serviceIdentifier + " , properties " + serviceProperties);
      if (serviceIdentifier != null)
      {
         // Replaces any earlier entry for this identifier. ConcurrentHashMap throws
         // NullPointerException when properties are null.
         serviceRegistry.put(serviceIdentifier, serviceProperties);
      }
      else
      {
         throw new IllegalArgumentException("Service Identifier is not valid.");
      }
   }

   /**
    * Remove a service from the registry
    *
    * @param serviceIdentifier the service identifier.
    */
   @Override
   public void removeService(final ServiceIdentifier serviceIdentifier)
   {
      // Removing an unknown identifier does nothing. A null identifier makes ConcurrentHashMap
      // throw NullPointerException.
      serviceRegistry.remove(serviceIdentifier);
   }

   /**
    * Query a service's properties from the service registry.
    *
    * @param serviceIdentifier the identifier of the service.
    * @throws IllegalArgumentException if the serviceIdentifier is null.
    *
    * @return a map of properties associated with the given service.
    */
   @Override
   public Map<String, String> getService(final ServiceIdentifier serviceIdentifier) throws IllegalArgumentException
   {
      if (serviceIdentifier == null)
      {
         // The message lists every valid enum constant name.
         throw new IllegalArgumentException("ServiceIdentifier is not a valid service name. Service name must be " + Arrays.toString(ServiceIdentifierEnum.values()));
      }

      // An unregistered service gets a new empty map rather than null, so ServiceRegistryUtils
      // reports it as a fault.
      return serviceRegistry.containsKey(serviceIdentifier) ? serviceRegistry.get(serviceIdentifier) : new HashMap<String, String>();
   }

}
