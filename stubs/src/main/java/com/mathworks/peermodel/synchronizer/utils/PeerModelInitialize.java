/*
 * Stand-in for the host's set-up of the peer model on the message service: the managers get
 * their model builder and the synchronizer that keeps the models in step with the clients' copies
 * over the message service.
 */
package com.mathworks.peermodel.synchronizer.utils;

import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.peermodel.PeerModelManager;
import com.mathworks.peermodel.PeerModelManagers;

import java.util.function.Function;

public final class PeerModelInitialize {

    private PeerModelInitialize() {
    }

    public static void initialize() {
        PeerModelManagers.setPeerModelBuilder((Function<String, PeerModelManager>) PeerModelManagers::getInstance);
        PeerModelManagers.setSynchronizer(MessageServiceFactory.getMessageService());
    }
}
