/*
 * Keeps services in a synchronized map keyed by string. A Class key is turned into its fully
 * qualified name, so a service registered under an interface can also be fetched by passing that
 * name as a string.
 */
package com.mathworks.matlabserver.internalservices.serviceregistry.basic;

import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Basic implementation of service registry used to manage and provide access to services running in this JVM
 * 
 */
public class BasicServiceRegistryImpl implements RegistryService
{

  /**
   * LinkedHashMap keeps insertion order, so getCollection lists services in order of first
   * registration. Registering an existing key again replaces its value without moving it.
   */
  private final Map<String, Object> serviceMap = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

  @Override
  public void registerService(Class serviceInterface, Object service)
  {
    serviceMap.put(serviceInterface.getName(), service);
  }

  @Override
  public void registerService(String serviceName, Object service)
  {
    serviceMap.put(serviceName, service);
  }

  @Override
  public Object getService(Class serviceInterface)
  {
    return serviceMap.get(serviceInterface.getName());
  }

  @Override
  public Object getService(String serviceName)
  {
    return serviceMap.get(serviceName);
  }

  @Override
  public boolean hasService(String serviceName)
  {
    // A key that is mapped to null counts as absent here, even though getService would return null
    // for it either way.
    return serviceMap.get(serviceName) != null;
  }

  @Override
  public void clearRegistry()
  {
    serviceMap.clear();
  }

  @Override
  public Collection<Object> getCollection()
  {
    Collection<Object> collection = null;
    if (serviceMap != null) {
      collection = serviceMap.values();
    }
    return collection;
  }
}
