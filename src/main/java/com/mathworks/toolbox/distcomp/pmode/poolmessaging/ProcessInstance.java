package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This represents either a lab, or the client.
 */
public abstract class ProcessInstance
implements Serializable, Comparable<ProcessInstance>
{
    private static final long serialVersionUID = 7263302553102314807L;
    /**************************************/
    /*---------- Classes -----------------*/
    /**************************************/
    
    public enum ProcessType
    {
        /**
         * The codes are 1 for the client and 0 for a lab. toString gives the lowercase name, as in
         * "[Process: lab 3]".
         */
        CLIENT(1, "client"),
        LAB(0, "lab");
        
        private final int fCode;
        private final String fString;
        
        ProcessType(final int code, final String string)
        {
            fCode = code;
            fString = string;
        }
        
        public int getProcessTypeCode()
        {
            return fCode;
        }
        
        public String toString()
        {
            return fString;
        }
        
    }
    
    
    /**
     * This is the lab index that stands for the client. It is also the client's hashCode, and
     * RoleCommunicationGroup maps a peer with this index to the client instance.
     */
    public static final int CLIENT_VALUE_FOR_LAB_FEATURES = -1;
    
    /**************************************/
    /*---------- Instance ----------------*/
    /**************************************/
    
    private ProcessType fType;
    
    /**
     * The constructor is private, so only the nested subclasses exist and every instance is either
     * a lab or the client.
     */
    private ProcessInstance(ProcessType type)
    {
        fType = type;
    }
    
    @Override
    public abstract String toString();
    
    /**
     * The base ordering is by type alone: the client sorts after a lab. Labs compared with labs
     * are ordered by index in LabProcessInstance.
     */
    public int compareTo(ProcessInstance that) throws NullPointerException
    {
        if (that == null)
        {
            throw new NullPointerException("Attempted comparison of ProcessInstance with null");
        }
        if (this.fType == that.fType)
        {
            return 0;
        }
        if (this.fType == ProcessType.CLIENT)
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }
    
    public ProcessType getProcessType()
    {
        return fType;
    }
    
    /** If this is a lab, then return the labIndex. This will throw an
     * IllegalStateException for clients
     */
    public int getLabIndex() throws IllegalStateException
    {
        // Only the client reaches this. LabProcessInstance overrides it.
        throw new IllegalStateException("Cannot ask " + fType + " for labindex");
    }
    
    
    /** For use by the client */
    
    private static ProcessInstance sClientInstance = null;
    
    /**
     * Created lazily. It is only touched inside the synchronized static methods, so the class lock
     * guards it.
     */
    private static Map<Integer, ProcessInstance> sLabInstanceMap = null;
    
    /** Create a ProcessInstance which represents the lab with the given labIndex. This
     * will always return the same instance, or an equivalent instance for two labIndices
     * which are the same.
     * @param labIndex 1-based index
     * @return A lab ProcessInstance for the index
     */
    public static synchronized ProcessInstance getLabInstance(final int labIndex)
    {
        if (sLabInstanceMap == null)
        {
            sLabInstanceMap = new HashMap<Integer, ProcessInstance>();
        }
        // The index is not validated. 0 or a negative index still yields a lab, and -1 gives a
        // lab, not the client.
        if (!sLabInstanceMap.containsKey(labIndex))
        {
            sLabInstanceMap.put(labIndex, new LabProcessInstance(labIndex));
        }
        return sLabInstanceMap.get(labIndex);
    }
    
    /** Accessor for all process instances in the range 1-n */
    public static synchronized ProcessInstance[] getAllLabs(final int n)
    {
        // For example, n = 3 gives labs 1, 2 and 3, and n = 0 gives an empty array. A negative n
        // throws NegativeArraySizeException.
        final ProcessInstance[] pis = new ProcessInstance[n];
        for (int ii = 0; ii < n; ii++)
        {
            pis[ii] = getLabInstance(ii + 1);
        }
        return pis;
    }
    
    /** Creates a ProcessInstance which represents the client. */
    public static synchronized ProcessInstance getClientInstance()
    {
        // Deserialized copies are separate objects from this singleton, which is why equals
        // compares by class rather than by identity.
        if (sClientInstance == null)
        {
            sClientInstance = new ClientProcessInstance();
        }
        return sClientInstance;
    }
    
    /** This is the default implementation for a lab, and represents
     * a particular labIndex */
    private static class LabProcessInstance extends ProcessInstance
    {
        private static final long serialVersionUID = -7864800167367296242L;
        private int fLabIndex;
        
        private LabProcessInstance(int labIndex)
        {
            super(ProcessType.LAB);
            fLabIndex = labIndex;
        }
        
        public int compareTo(ProcessInstance that) throws NullPointerException
        {
            if (that == null)
            {
                throw new NullPointerException("Attempted comparison of ProcessInstance with null");
            }
            if (that instanceof LabProcessInstance)
            {
                // For example, lab 2 against lab 5 gives -3. A lab compared with the client falls
                // through to the type ordering.
                return this.fLabIndex - ((LabProcessInstance) that).getLabIndex();
            }
            return super.compareTo(that);
        }
        
        @Override
        public boolean equals( Object obj ) {
            if( obj == this )
                return true;
            if( !(obj instanceof LabProcessInstance) )
                return false;
            
            // Equality and hash depend on the index alone, so deserialized copies match cached
            // instances as map keys.
            return ((LabProcessInstance)obj).fLabIndex == fLabIndex;
        }
        
        public int getLabIndex()
        {
            return fLabIndex;
        }
        
        public int hashCode()
        {
            return fLabIndex;
        }
        
        @Override
        public String toString()
        {
            final StringBuffer buf = new StringBuffer();
            buf.append("[Process: ");
            buf.append(getProcessType().toString());
            buf.append(" ");
            buf.append(fLabIndex);
            buf.append("]");
            return buf.toString();
        }
    }
    
    /** Implementation for Client. There should only ever be one of these, so all clients will probably
     * be equal anyway.
     */
    private static class ClientProcessInstance extends ProcessInstance
    {
        private static final long serialVersionUID = -5631387677677924553L;
        
        private ClientProcessInstance()
        {
            super(ProcessType.CLIENT);
        }
        
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof ClientProcessInstance))
            {
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode()
        {
            // This is -1, which differs from the hash of any lab with a positive index.
            return CLIENT_VALUE_FOR_LAB_FEATURES;
        }
        
        @Override
        public String toString()
        {
            final StringBuffer buf = new StringBuffer();
            buf.append("[Process: ");
            buf.append(getProcessType().toString());
            buf.append("]");
            return buf.toString();
        }
        
    }// class ClientProcessInstance extends ProcessInstance
    
}
