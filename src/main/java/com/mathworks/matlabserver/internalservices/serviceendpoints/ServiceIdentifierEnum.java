package com.mathworks.matlabserver.internalservices.serviceendpoints;

/**
 * Enumeration of identifiers for supported service end points (UsageDataRouter,
 * HelpDataService, etc)
 */
public enum ServiceIdentifierEnum implements ServiceIdentifier
{
  USAGE_DATA_ROUTER,

  HELP_DATA_SERVICE,

  USAGE_DATA_COLLECTION_SERVICE;

  /**
   * Returns true if the given string equals an enumeration name, false otherwise
   * @param value - string that may be an enumeration name
   * @return true if an enumeration constant has the given name
   */
  public static boolean contains(String value)
  {
    boolean retVal = Boolean.FALSE;
    // Scans every constant, so an unknown name returns false instead of throwing the way valueOf
    // does. A null value also returns false.
    for (ServiceIdentifierEnum identifier : ServiceIdentifierEnum.values()) {
      if (identifier.name().equals(value)) {
        retVal = Boolean.TRUE;
        break;
      }
    }
    return retVal;
  }
}
