package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Identifies the communication protocol, with an ID number and a human-readable name.
 */
public enum ProtocolId
{
    // The suggested protocol ID for testing.
    TEST(4079, "test"),
    MJS( 4091, "mjs"),     // MJS protocol 
    WINSC(4093, "winsc"),  // Windows client protocol
    MATLABPOOL(4111, "matlabpool");
    
    private final int fIdNumber;
    private final String fName;

    private ProtocolId(final int idNumber, final String name)
    {
        fIdNumber = idNumber;
        fName = name;
    }

    public int getIdNumber()
    {
        return fIdNumber;
    }

    /**
     * @return this id's human-readable name.
     */
    public String getName()
    {
        return fName;
    }

    /**
     * Enum constants are constructed before other static fields, so this map cannot be used from
     * the constructor. It is filled in afterwards, in the static block.
     */
    private static final Map<Integer, ProtocolId> IDS_TO_PROTOCOL_IDS;

    static
    {
        IDS_TO_PROTOCOL_IDS = createProtocolIDToNameMap();
    }

    private static Map<Integer, ProtocolId> createProtocolIDToNameMap()
    {
        final Collection<ProtocolId> protocolIds = EnumSet.allOf(ProtocolId.class);
        final Map<Integer, ProtocolId> result = new HashMap<Integer, ProtocolId>(protocolIds.size());

        for (ProtocolId protocolId : protocolIds)
        {
            // Id numbers must be unique. A duplicate would overwrite the earlier constant, and
            // lookups would return only the later one.
            result.put(protocolId.fIdNumber, protocolId);
        }

        return Collections.unmodifiableMap(result);
    }

    /**
     * @param idNumber the ID number to map to a protocol object
     * @return the ProtocolId associated with the given number.
     */
    public static ProtocolId getProtocolIdForNumber(final int idNumber)
    {
        // With assertions disabled, an unknown number returns null instead of failing here.
        assert isKnownProtocol(idNumber) : "No protocol exists for " + idNumber;
        return IDS_TO_PROTOCOL_IDS.get(idNumber);
    }

    /**
     * @param idNumber an ID number to test
     * @return true if there is a protocol ID object with this ID number.
     */
    public static boolean isKnownProtocol(final int idNumber)
    {
        return IDS_TO_PROTOCOL_IDS.containsKey(idNumber);
    }

    // Constant copies of the protocol ID numbers and names.
    private static interface ForwardReferences
    {
        int TEST_ID = 4079;
        String TEST_NAME = "test";
        int MJS_ID = 4091;
        String MJS_NAME = "mjs";
        int WINSC_ID = 4093;
        String WINSC_NAME = "winsc";
        int MATLABPOOL_ID = 4111;
        String MATLABPOOL_NAME = "matlabpool";
   }
}
