package com.mathworks.matlabserver.serviceregistry;

import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceIdentifier;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceIdentifierEnum;

/**
 * Construct a ServiceIdentifier from a String
 *
 */
public class ServiceIdentifierFactory
{
   /**
    * Given a String return a ServiceIdentifier.
    *
    * @param name String to convert to ServiceIdentifier
    * @return ServiceIdentifier or null if there is no match for the name
    */
   public static ServiceIdentifier getIdentifier(final String name)
   {
      ServiceIdentifier retVal = null;

      // Checking first keeps valueOf from throwing on an unknown name. valueOf needs the exact
      // constant name.
      if (ServiceIdentifierEnum.contains(name))
      {
         retVal = ServiceIdentifierEnum.valueOf(name);
      }
      return retVal;
   }
}
