/*
 * Hands out one shared RegistryService, building a BasicServiceRegistryImpl on the first request
 * unless one was set before. Both methods lock on the class, so a get and a set never interleave.
 */
package com.mathworks.matlabserver.internalservices.serviceregistry;

import com.mathworks.matlabserver.internalservices.serviceregistry.basic.BasicServiceRegistryImpl;

/**
 * Factory for accessing a RegistryService.
 * 
 */
public class ServiceRegistryFactory
{

  private static RegistryService serviceRegistry = null;

  /**
   * @return RegistryService
   */
  synchronized static public RegistryService getServiceRegistry()
  {
    if (serviceRegistry == null) {
      serviceRegistry = new BasicServiceRegistryImpl();
    }
    return serviceRegistry;
  }

  /**
   * @param serviceRegistryIn The RegistryService to set.
   */
  synchronized static public void setServiceRegistry(RegistryService serviceRegistryIn)
  {
    // Passing null makes the next getServiceRegistry call build a fresh, empty registry.
    serviceRegistry = serviceRegistryIn;
  }
}
