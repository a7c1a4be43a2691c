package com.mathworks.matlabserver.serviceregistry.impl;

import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceIdentifier;
import com.mathworks.matlabserver.serviceregistry.ServiceRegistry;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistryNullImpl implements ServiceRegistry
{

   /**
    * NO-OP. Register default service
    */
   @Override
   public void registerService(final ServiceIdentifier serviceIdentifier, final Map<String, String> serviceProperties)
   {
      //no-op for default scenario
   }

   /**
    * NO-OP. Remove the service indicated as a parameter.
    */
   @Override
   public void removeService(final ServiceIdentifier serviceIdentifier)
   {
      //no-op for the default scenario

   }

   /**
    * @param serviceIdentifier the service identifier
    * @return Map containing the default, i.e. empty, service endpoint.
    */
   @Override
   public Map<String, String> getService(final ServiceIdentifier serviceIdentifier)
   {
      // The map is never empty, so ServiceRegistryUtils never adds a fault for this registry. A
      // null identifier throws NullPointerException.
      Map<String, String> retval = new HashMap<String, String>();
      retval.put(ServiceRegistry.SERVICE_FIELD, serviceIdentifier.toString());
      // Every service gets the same entry, for example {service=NAME, endpoint=""}.
      retval.put("endpoint", "");
      return retval;
   }

}
