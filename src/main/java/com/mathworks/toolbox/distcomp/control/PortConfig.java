package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
 * A class for managing the port numbers we use.
 *
 * All ports are derived from a base port by adding a fixed offset.
 *
 * The lookup export port is the next highest port after the lookup unicast port.
 *
 * The remote command port is the port field where MDCS listens for remote command connections.
 * The remote command port is Lookup Unicast port + 2.
 *
 */
public class PortConfig {
    public static final int MAX_PORT = 65535;
    public static final int DEFAULT_BASE_PORT = 27350;

    /**
     * getBasePort rejects bases above 65535 - 5 = 65530, so offsets 0 to 4 stay within MAX_PORT.
     * For example, base 27350 gives unicast 27350, export 27351, remote command 27352, phoenix
     * 27353 and remote execution 27354.
     */
    private static final int NUM_RESERVED_PORTS = 5;
    private static final int LOOKUP_UNICAST_PORT_OFFSET = 0;
    private static final int LOOKUP_EXPORT_PORT_OFFSET = 1;
    private static final int REMOTE_COMMAND_PORT_OFFSET = 2;
    private static final int PHOENIX_PORT_OFFSET = 3;
    private static final int REMOTE_EXECUTION_PORT_OFFSET = 4;
    /**
     * For base 27350 these two offsets give 27370 for client sessions and 27371 for pmode.
     */
    private static final int CLIENT_SESSION_PORT_OFFSET = 20;
    private static final int PMODE_PORT_OFFSET = 21;
    
    private PortConfig() {} // DO NOT ALLOW INSTANTIATION!


    /**
     * The port that lookup unicast MUST be bound to.
     * @return The port number to bind the lookup unicast
     */
    public static int getLookupUnicastPort(String basePortString) {
        return getBasePort(basePortString) + LOOKUP_UNICAST_PORT_OFFSET;
    }



    /**
     * The port that lookup export MUST be bound to.
     * @return The port number to bind the lookup export
     */
    public static int getLookupExportPort(String basePortString) {
        return getBasePort(basePortString) + LOOKUP_EXPORT_PORT_OFFSET;
    }



    /**
     * The port that remote command MUST be bound to.
     * @return The port number to bind the remote command port
     */
    public static int getRemoteCommandPort(String basePortString) {
        return getBasePort(basePortString) + REMOTE_COMMAND_PORT_OFFSET;
    }

    public static int getDefaultRemoteCommandPort() {
        // Same result as getRemoteCommandPort for the default base: 27350 + 0 + 2 = 27352.
        return getLookupUnicastPort(String.valueOf(DEFAULT_BASE_PORT)) + REMOTE_COMMAND_PORT_OFFSET;
    }


    /**
     * The port that phoenix MUST be bound to.
     * @return The port number to bind the phoenix port
     */
    public static int getPhoenixPort(String basePortString) {
        return getBasePort(basePortString) + PHOENIX_PORT_OFFSET;
    }


    /**
     * The ports used by all the distcomp exporting remote components on
     * a server should be kept in a known range.
     *
     * This port specifies the beginning of that range.
     * @return The lowest port number to allocate for remote objects exported by the server.
     */
    public static int getMinDistcompServiceExportPort(String basePortString) {
        // The first port after the five reserved ones, so base 27350 gives 27355.
        return getBasePort(basePortString) + NUM_RESERVED_PORTS;
    }


    /**
     * The lowest port used for client session exports.
     * @return The lowest port number to allocate for client session exports.
     */
    public static int getMinClientSessionExportPort(String basePortString) {
        return getBasePort(basePortString) + CLIENT_SESSION_PORT_OFFSET;
    }


    /**
     * The port that PMODEClientSession will export objects on.
     *
     * @param basePortString
     * @return The port number.
     */
    public static int getPmodePort(String basePortString) {
        return getBasePort(basePortString) + PMODE_PORT_OFFSET;
    }


    /**
     * Recreates the base port, given the port number of the remote command port.
     *
     * @param remoteCommandPort
     * @return The port number.
     */
    public static int getBasePortFromRemoteCommandPort(int remoteCommandPort) {
        // Inverse of getRemoteCommandPort, so 27352 gives 27350. No range check is applied here.
        return remoteCommandPort - REMOTE_COMMAND_PORT_OFFSET;
    }


    /**
     * Gets the remote execution port.
     *
     * @param basePort
     * @return The port number.
     */
    public static int getRemoteExecutionPort(int basePort) {
        // Takes a base that is already numeric and skips getBasePort's parsing and range check.
        return basePort + REMOTE_EXECUTION_PORT_OFFSET;
    }


    /**
     * Parses the base port string, and verifies that it's in the appropriate range.
     *
     * @param basePortString The string to parse
     * @return The base port.
     */
    private static int getBasePort(String basePortString) {
        // Every string-based getter goes through here. Non-numeric input, including null (parseInt
        // throws NumberFormatException for it), raises BasePortNotIntegerException. Values outside
        // 1 to 65530 raise BasePortOutOfBoundsException.
        int basePort;
        try {
            basePort = Integer.parseInt(basePortString);
        } catch (NumberFormatException e) {
            throw new BasePortNotIntegerException(basePortString,e);
        }

        // 65530 is accepted and 65531 is rejected, which leaves room for the reserved offsets.
        if (basePort < 1 || basePort > MAX_PORT - NUM_RESERVED_PORTS) {
            throw new BasePortOutOfBoundsException(basePortString);
        }
        
        return basePort;
    }


    /**
     * The message ID is built once from the original string, and the parse failure is kept as the
     * cause.
     */
    private static class BasePortNotIntegerException extends IllegalControlValueException {

        private final BaseMsgID fBaseMsgID;

        BasePortNotIntegerException(final String basePortString, final Throwable cause) {
            super(cause);
            fBaseMsgID = new mjs.BasePortNotInteger(basePortString);
        }


        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
           return fBaseMsgID;
        }
    }


    private static class BasePortOutOfBoundsException extends IllegalControlValueException {

        private final BaseMsgID fBaseMsgID;

        BasePortOutOfBoundsException(final String basePortString) {
            super();
            fBaseMsgID = new mjs.BasePortOutOfBounds(basePortString);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
           return fBaseMsgID;
        }
    }

}
