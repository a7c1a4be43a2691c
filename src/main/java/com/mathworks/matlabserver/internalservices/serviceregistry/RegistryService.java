package com.mathworks.matlabserver.internalservices.serviceregistry;

import java.util.Collection;

/**
 * Service registry used to manage and provide access to services running in this JVM
 * 
 */
public interface RegistryService
{
  /**
   * Registers a service.
   * @param serviceInterface The service interface class. 
   * @param service The service instance.
   */
  public void registerService(Class serviceInterface, Object service);

  /**
   * Registers a service.
   * @param serviceName The service name.
   * @param service The service instance.
   */
  public void registerService(String serviceName, Object service);

  /**
   * Retrieves a service.
   * @param serviceInterface The service interface class.
   * @return the registered service, or null if none is registered
   */
  public Object getService(Class serviceInterface);

  /**
   * Retrieves a service.
   * @param serviceName The service name.
   * @return the registered service, or null if none is registered
   */
  public Object getService(String serviceName);

  /**
   * Clears the serviceRegistry
   */
  public void clearRegistry();

  /**
   * Returns true if a service for the given name is found.
   * @param serviceName The service name.
   * @return true if the service is found.
   */
  public boolean hasService(String serviceName);

  
  /**
   * Returns the registered services.
   * @return the registered services
   */
  public Collection<Object> getCollection();

}
