/*
 * Runs one end-to-end check of the RMI message path: a bootstrap properties file names localhost
 * and a free port, a server exports a MessageServiceChainImpl under the name MessageService, and
 * two clients, one by host and port and one through the registry manager, send an eval request and
 * read its response. It also expects an unknown lookup name to fail with IllegalStateException and
 * a send after stopServer to raise MLSException.
 */
package com.mathworks.matlabserver.common.transport.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mathworks.matlabserver.common.transport.rmi.message.RMIClientMessageManager;
import com.mathworks.matlabserver.common.transport.rmi.message.RMIClientMessageService;
import com.mathworks.matlabserver.common.transport.rmi.message.RMIServerMessageService;
import com.mathworks.matlabserver.internalconnector.servlet.ContextListenerImpl;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChainImpl;

import host.ConnectorHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The rmi job: the connector's message service chain exported with a registry made from a
 * bootstrap file, looked up and sent messages on loopback.
 */
public class RMIMessageServiceTest {

    @Test
    public void messagesCrossTheRmiBoundaryToTheExportedServiceAndBack() throws Exception {
        ConnectorHost.rmiOnLoopback();
        int port = ConnectorHost.freePort();
        File bootstrap = File.createTempFile("bootstrap", ".properties");
        bootstrap.deleteOnExit();
        // The bootstrap file is where the server learns its host and port; the client below is
        // pointed at the same port.
        Files.write(bootstrap.toPath(), ("rmi.host=localhost\nrmi.port=" + port + "\n").getBytes(StandardCharsets.UTF_8));
        new ContextListenerImpl().contextInitialized(null);
        RMIServerMessageService service = new RMIServerMessageService(new MessageServiceChainImpl());
        RMIServerManagerBootstrapExtended server = new RMIServerManagerBootstrapExtended(bootstrap.getPath(), service, "MessageService");
        RMIClientMessageService userService = new RMIClientMessageService("localhost", port, "MessageService");
        MessageContainerDO request = new MessageContainerDO();
        EvalRequestMessageDO eval = new EvalRequestMessageDO();
        eval.setMcode("x = 1");
        request.addMessage(EvalRequestMessageDO.class, eval);
        try {
            RMIRegistryManagerExtended registry = RMIRegistryManagerExtended.getRMIRegistryManagerForHost("localhost", port);
            // The client made by host and port must get back one EvalResponseMessage for the one
            // eval request.
            assertEquals(1, userService.sendMessages(null, request).getMessages(EvalResponseMessageDO.class).size());
            MessageContainerDO reply = new RMIClientMessageManager(registry, "MessageService").sendMessages(request);
            // No EvalRequestMessage is left in the reply, so the request was consumed and
            // answered; the response string is the mcode wrapped in eval with a trailing newline.
            assertEquals(0, reply.getMessages(EvalRequestMessageDO.class).size());
            assertEquals("eval('x = 1')\n", reply.getMessage(EvalResponseMessageDO.class).getResponseStr());

            try {
                new RMIClientMessageManager(registry, "NoSuchService").sendMessages(request);
                fail("an unknown lookup name has no remote proxy");
            } catch (IllegalStateException e) {
                assertEquals("No remote proxy available", e.getMessage());
            }
        } finally {
            // Stopping in finally keeps the exported service from outliving a failed assertion,
            // and the send after it checks the stop.
            server.stopServer();
        }
        try {
            userService.sendMessages(null, request);
            fail("the stopped service sends no reply");
        } catch (MLSException expected) {
        }
    }
}
