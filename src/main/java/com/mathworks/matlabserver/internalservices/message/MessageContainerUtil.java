/*
 * Static helpers over a container's messages. One copies a compute token into compute messages
 * that lack one, one reads back the first token present, and one checks whether every message
 * class carries InternalOrigin. All three walk getAllMessages in its order. The first two require
 * a non-null container, while isInternalOrigin accepts null.
 */
package com.mathworks.matlabserver.internalservices.message;

import com.mathworks.matlabserver.internalservices.annotations.InternalOrigin;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;

import java.util.Collection;

public class MessageContainerUtil {

    public static void addComputeToken(MessageContainerDO messageContainer, ComputeTokenDO computeToken) {

        // A null token changes nothing, and an existing token is never overwritten. For example,
        // with messages [A without a token, B holding T1, C not a compute message] and token T2, A
        // gets T2, B keeps T1 and C is skipped.
        if (computeToken != null) {
            Collection<MLSMessage> messages = messageContainer.getAllMessages();
            for (MLSMessage message : messages) {
                if (message instanceof MLSComputeMessage) {
                    MLSComputeMessage computeMessage = (MLSComputeMessage) message;
                    if (computeMessage.getComputeToken() == null) {
                        computeMessage.setComputeToken(computeToken);
                    }
                }
            }
        }
    }

    /**
     * Returns the token of the earliest compute message that has one, or null when none does, so
     * message order decides which token is returned.
     */
    public static ComputeTokenDO getComputeToken(MessageContainerDO messageContainer) {
        // look for ComputeToken and pick first one.
        ComputeTokenDO computeToken = null;
        Collection<MLSMessage> messages = messageContainer.getAllMessages();
        for (MLSMessage message : messages) {
            if (!(message instanceof MLSComputeMessage)) {
                continue;
            }

            MLSComputeMessage computeMessage = (MLSComputeMessage) message;

            if (computeMessage.getComputeToken() != null) {
                computeToken = computeMessage.getComputeToken();
                break;
            }
        }

        return computeToken;
    }

    /**
     * Checks for internal origin: returns false if any non-null message in the container
     * is not annotated with InternalOrigin, true otherwise (also for a null or empty container).
     */
    public static boolean isInternalOrigin(MessageContainerDO messageContainer) {
        boolean internalOrigin = true;
        if (messageContainer != null) {
            final Collection<MLSMessage> messages = messageContainer.getAllMessages();
            if (messages != null && messages.size() > 0) {
                for (MLSMessage message : messages) {
                    if (message != null) {
                        // The loop does not stop at the first miss, and null messages are skipped
                        // without changing the result. For example, [internal, null, external]
                        // gives false.
                        if (!message.getClass().isAnnotationPresent(InternalOrigin.class)) {
                            internalOrigin = false;
                        }
                    }
                }
            }
        }  
        return internalOrigin;
    }
}
