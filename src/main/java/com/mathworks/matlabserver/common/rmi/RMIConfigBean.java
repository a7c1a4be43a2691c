package com.mathworks.matlabserver.common.rmi;

/**
 * Generic RMI configuration bean which holds basic 'bookkeeping' information like the
 * name used to advertise an RMI registry, port, and hostname
 */
final class RMIConfigBean {

    /**
     * The name used to advertise the RMI services.
     */
    private String fRMIName = "MATLAB_SERVER_RMI";

    /**
     * The port number for the RMI registry.
     */
    private int fRMIPort = 2008;

    /**
     * The hostname used for listening for and advertising RMI services.
     */
    private String fRMIHostName;

    /**
     * the default constructor - set up the defaults described above. The
     * fRMIHostName is null.
     */
    public RMIConfigBean() {
    }


    /**
     * @return the fRMIName
     */
    public String getRMIName() {
        // The default name stays in effect until setRMIName replaces it.
        return fRMIName;
    }


    /**
     * @param name
     *            the fRMIName to set
     */
    public void setRMIName(String name) {
        fRMIName = name;
    }


    /**
     * @return the fRMIHostName
     */
    public String getRMIHostName() {
        return fRMIHostName;
    }


    /**
     * @param hostName
     *            the fRMIHostName to set
     */
    public void setRMIHostName(String hostName) {
        // Null is accepted and is also the initial value; the host name is not validated.
        fRMIHostName = hostName;
    }


    /**
     * @return the fRMIPort
     */
    public int getRMIPort() {
        return fRMIPort;
    }


    /**
     * @param port
     *            the fRMIPort to set
     */
    public void setRMIPort(int port) {
        // No range check; a value outside 0 to 65535 is stored as given.
        fRMIPort = port;
    }

}
