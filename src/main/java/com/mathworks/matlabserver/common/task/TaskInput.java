/*
 * Describes one task request: service and execution type, fixed app name, string inputs,
 * serializable Java inputs, session, client IP and MAR file, all set through plain setters after
 * construction. Each instance takes the next ID from TaskIDGenerator when it is built, and
 * newInstance without arguments attaches the placeholder session "dummyID".
 */
package com.mathworks.matlabserver.common.task;

import com.mathworks.matlabserver.common.marfile.MARFile;

import java.io.Serializable;

public final class TaskInput implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static enum ServiceType {EVALC, FIXED} ;
    public static enum ExecutionType {STATELESS, PSEUDO_PERSISTENT, PERSISTENT} ;
    
    private String                 fVersion                 = "";
    
    private ServiceType            fServiceType             = ServiceType.EVALC;
    private ExecutionType          fExecutionType           = ExecutionType.STATELESS;
    
    private String                 fFixedAppName            = "";
    /**
     * Defaults to one empty string rather than an empty array, so a caller reading index 0 gets an
     * empty string.
     */
    private String[]               fInputs                  = {""};
    private Serializable[]          fJavaInputs             = new Serializable[]{};
    
    /**
     * Runs only when an instance is constructed; deserialization restores the stored ID instead of
     * drawing a new one, so a task keeps its ID across the wire.
     */
    private String                 fID                      = TaskIDGenerator.getUniqueTaskID();
    private MatlabServerSessionID  fSessionID;
    private String                 fIPAddress;
    
    /* The MAR file bytes to be deployed when the runner starts up. */
    private MARFile                fMARFile;
    
    private TaskInput(final MatlabServerSessionID sessionID)
    {
        fSessionID   = sessionID;
    }
    
    public static TaskInput newInstance()
    {
        return new TaskInput(MatlabServerSessionID.newInstance("dummyID"));
    }
    
    public static TaskInput newInstance(MatlabServerSessionID sessionID)
    {
        return new TaskInput(sessionID);
    }
    
    public void setVersion(final String v)
    {
        fVersion = v;
    }
    
    
    public String getVersion()
    {
        return fVersion;
    }

    public void setServiceType(final ServiceType t)
    {
        fServiceType = t;
    }
    
    public ServiceType getServiceType()
    {
        return fServiceType;
    }
    
    public String getServiceTypeAsString()
    {
        // Gives the enum constant name, such as EVALC.
        return fServiceType.toString();
    }
    
    public void setExecutionType(final ExecutionType t)
    {
        fExecutionType = t;
    }
    
    public ExecutionType getExecutionype()
    {
        return fExecutionType;
    }
    
    public String getExecutionTypeAsString()
    {
        return fExecutionType.toString();
    }
    
    public void setFixedAppName(final String a)
    {
        fFixedAppName = a;
    }
    
    public String getFixedAppName()
    {
        return fFixedAppName;
    }
    
    public void setJavaInputs(final Serializable[] argin)
    {
        fJavaInputs = argin;
    }
    
    public Serializable[] getJavaInputs()
    {
        return fJavaInputs;
    }
    
    /**
     * Returns the Java input at ind if it is a byte array; past the end, or for any other type, it
     * returns a new empty array. For example, with inputs {byte[4], "x"}, index 0 gives the four
     * bytes, while indexes 1 and 2 give empty arrays. A negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte[] getBytes(final int ind)
    {
        if(ind < fJavaInputs.length
           && fJavaInputs[ind] instanceof byte[]){
            return (byte[])fJavaInputs[ind];
        }
        return new byte[]{};
    }
    
    public void setInputs(final String[] in)
    {
        fInputs = in;
    }
    
    
    public String[] getInputs()
    {
        return fInputs;
    }
    
    public void setMARFile(final MARFile marFile)
    {
        fMARFile = marFile;
    }
    
    public MARFile getMARFile()
    {
        return fMARFile;
    }
    
    public void setIPAddress(final String ip)
    {
        fIPAddress = ip;
    }
    
    public String getIPAddress()
    {
        return fIPAddress;
    }
    
    public String getID()
    {
        return fID;
    }
    
    public MatlabServerSessionID getSessionID()
    {
        return fSessionID;
    }
}
