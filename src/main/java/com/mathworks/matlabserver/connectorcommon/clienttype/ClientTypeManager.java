package com.mathworks.matlabserver.connectorcommon.clienttype;

import com.mathworks.matlabserver.connectorcommon.util.LocalhostCheckHelper;
import com.mathworks.matlabserver.internalservices.client.ClientTypeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.client.ClientTypeResponseMessageDO;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Component responsible for managing the type of client that a particular session belongs to.
 */
public class ClientTypeManager {

    /**
     * Holds the client type last resolved by getClientType on this thread. Every call overwrites
     * it, including with null when the session has no stored type.
     */
    private static ThreadLocal clientTypeHolder = new ClientTypeHolder();

    public static String getThreadLocalClientType()
    {
        return (String)clientTypeHolder.get();
    }

    public static String getClientTypeLocalSuffix()
    {
        return "_lcl";
    }

    /**
     * Extract the client type of the request and store it in a thread local for future use.
     *
     * @param request The HTTP request received by the server
     * @param jsonRequestPayload The payload of the request received by the server
     * @return the client type
     */
    public static String getClientType(HttpServletRequest request, JsonRequestPayload jsonRequestPayload) {
        // Get client type request message
        ClientTypeRequestMessageDO clientTypeRequestMsg = jsonRequestPayload.getMessages().getMessage(ClientTypeRequestMessageDO.class);

        if (clientTypeRequestMsg != null) {
            String requestType = clientTypeRequestMsg.getType();

            // MOTW client type is mapped to JSD
            if ("motw".equals(requestType)) {
                // "motw" is rewritten before the check below, so it gets the same local/remote and
                // environment suffixes as "jsd".
                requestType = "jsd";
            }

            // Only a bare "jsd" passes this test. Types that already contain an underscore keep
            // their existing suffixes. Example: "jsd" from a local endpoint with no hosting
            // variable becomes "jsd_lcl_nmw".
            if(requestType != null && !requestType.contains("_") && isJsdClientType(requestType))
            {
                // Use an approximated method to determine if the connection is local or remote
                String clientType = requestType + (isLocalRequest(clientTypeRequestMsg) ? "_lcl" : "_rmt");
                clientType = clientType + getEnvironmentSuffix();
                requestType = clientType;
            }
            // Null, non-jsd and already suffixed types pass through unchanged.
            String value = requestType;

            // Store it in local thread for future use
            clientTypeHolder.set(value);
            return value;
        }
        else {
            // Fall back to the client type stored in the session
            String value = (String)request.getSession().getAttribute("MW_CLIENT_TYPE");
            clientTypeHolder.set(value);
            return value;
        }
    }

    public static boolean isJsdClientType(String clientType) {
        // Matches "jsd" and every suffixed form such as "jsd_rmt_tmw". Null gives false.
        return clientType != null && ("jsd".equals(clientType) || clientType.startsWith("jsd_"));
    }

    private static String getEnvironmentSuffix()
    {
        String suffix = "_nmw";

        String tmwValue = "tmw";
        // The suffix is "_tmw" only when this variable, trimmed and compared ignoring case, equals
        // "tmw". If it is unset or has any other value, the suffix is "_nmw".
        String env = System.getenv("MATLAB_CONNECTOR_HOSTING_ENVIRONMENT");
        if(env != null && env.trim().equalsIgnoreCase(tmwValue))
        {
            suffix = "_tmw";
        }

        return suffix;
    }

    /**
     * Determines if a client type request is from a local connection by examining the service endpoint.
     *
     * @param clientTypeRequestMsg The client type request message
     * @return true if this is a local connection, false otherwise
     */
    private static boolean isLocalRequest(ClientTypeRequestMessageDO clientTypeRequestMsg) {
        if (clientTypeRequestMsg != null) {
            return LocalhostCheckHelper.isFromLocalhost(clientTypeRequestMsg.get("SERVICE_ENDPOINT"));
        }
        return false;
    }

    /**
     * Set client type request message so it overwrites the client type. The original client type is kept
     * so that the overwrite can be reverted.
     *
     * @param newClientType the client type to use
     * @param jsonRequestPayload the request payload to modify
     */
    public static void applyClientTypeRequestOverwrite(String newClientType, JsonRequestPayload jsonRequestPayload) {
        // This stays null when the payload had no client type message. That null is written as
        // ORIG_CLIENT_TYPE, and revert reads it as the signal to drop the response message.
        String origClientType = null;

        // Get client type request message
        ClientTypeRequestMessageDO clientTypeRequestMsg = jsonRequestPayload.getMessages().getMessage(ClientTypeRequestMessageDO.class);
        if (clientTypeRequestMsg == null) {
            clientTypeRequestMsg = new ClientTypeRequestMessageDO();
            jsonRequestPayload.getMessages().addMessage(ClientTypeRequestMessageDO.class, clientTypeRequestMsg);
        } else {
            origClientType = clientTypeRequestMsg.getType();
        }

        clientTypeRequestMsg.set("type", newClientType);
        clientTypeRequestMsg.set("ORIG_CLIENT_TYPE", origClientType);
    }

    public static void revertClientTypeRequestOverwrite(JsonResponsePayload jsonResponsePayload) {
        // Revert overwrite
        ClientTypeResponseMessageDO clientTypeResponseMsgDO = jsonResponsePayload.getMessages().getMessage(ClientTypeResponseMessageDO.class);

        if (clientTypeResponseMsgDO != null) {
            Map propsMap = clientTypeResponseMsgDO.getProperties();
            String origClientType = (String) propsMap.get("ORIG_CLIENT_TYPE");

            // A null original means the request carried no client type before the overwrite, so
            // the whole response message is consumed rather than restored.
            if (origClientType == null) {
                // Remove messsage
                jsonResponsePayload.getMessages().consumeMessage(ClientTypeResponseMessageDO.class);
            } else {
                // Revert overwrite
                propsMap.put("type", origClientType);
                // The marker is removed so the response carries only the restored type.
                propsMap.remove("ORIG_CLIENT_TYPE");
            }
        }
    }

    /**
     * Store the client type in the current session
     * @param request the current request
     * @param clientType client type to be stored
     */
    public static void storeClientTypeInSession(HttpServletRequest request, String clientType) {

        request.getSession().setAttribute("MW_CLIENT_TYPE", clientType);

    }
}
