/*
 * Turns a service registry request into a response. It reads the requested service name, maps it
 * to an identifier, looks up that service's properties in the given registry and returns them,
 * adding a fault when nothing is found.
 */
package com.mathworks.matlabserver.serviceregistry;

import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceIdentifier;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryRequestMessageDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryResponseMessageDO;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistryUtils
{
   /**
    * Process a Service Registry Query and construct the appropriate response.
    *
    * @param request ServiceRegistryRequestMessageDO
    * @param serviceRegistry ServiceRegistry
    * @return ServiceRegistryResponseMessageDO
    */
   public static ServiceRegistryResponseMessageDO processServiceRegistryRequest(final ServiceRegistryRequestMessageDO request, final ServiceRegistry serviceRegistry)
   {
      Map<String, String> serviceProperties = new HashMap<String, String>();

      // We expect to get the "service" field
      if ((request.getProperties() != null) && request.getProperties().containsKey(ServiceRegistry.SERVICE_FIELD))
      {
         // The value is cast to String, so a non-String value under this key throws
         // ClassCastException.
         String serviceName = (String) request.getProperties().get(ServiceRegistry.SERVICE_FIELD);
         ServiceIdentifier identifier = ServiceIdentifierFactory.getIdentifier(serviceName);

         // A name matching no ServiceIdentifierEnum constant yields null and leaves the map empty.
         if (identifier != null)
         {
            serviceProperties = serviceRegistry.getService(identifier);
         }
      }

      ServiceRegistryResponseMessageDO response = new ServiceRegistryResponseMessageDO(serviceProperties);
      // An empty map covers every miss: no properties, no service key, an unknown name, or a
      // service with no stored properties.
      if (serviceProperties.isEmpty())
      {
         response.getMessageFaults().add(new MessageFaultDO("Request.Ignored", "No Valid Identifiers in Service Registry Request properties"));
      }
      // The request UUID is copied so the caller can match this response to its request.
      response.setUuid(request.getUuid());

      return response;
   }
}
