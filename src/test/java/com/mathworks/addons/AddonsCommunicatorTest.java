/*
 * Drives an add-ons communicator end to end through an in-process message service. send wraps JSON
 * in a request message on the communicator's subscribe channel and hands it to the service, while
 * the consumer registered in client records every message pushed to the publish channel. The test
 * installs a zip add-on, asks for the installed list and tries a login, checking the pushed
 * replies in order. The message service builder must be set before the opaque service is fetched
 * and the consumer registered, and clearServices undoes both after each test.
 */
package com.mathworks.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.appmanagement.InstallationFolderUtils;
import com.mathworks.matlabserver.internalservices.common.MessagePushConsumer;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueResponseMessageDO;
import com.mathworks.messageservice.MessageServiceBuilderImpl;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.asynchronous.MessageServiceAsyncPushImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The addons-actions job: view client messages dispatched to actions, replies on the publish channel. */
public class AddonsCommunicatorTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Written by the push thread and read by the test thread, hence the copy-on-write list.
     */
    private final List<String> pushed = new CopyOnWriteArrayList<>();
    /**
     * Keeps only pushes to the publish channel, recorded as "channel body", so the assertions can
     * check channel and JSON payload in one string.
     */
    private final MessagePushConsumer client = container -> {
        for (OpaqueResponseMessageDO response : container.getMessages(OpaqueResponseMessageDO.class)) {
            for (OpaqueMessageDO message : response.getOpaqueMessageDOs()) {
                if (message.getChannel().equals("/matlab/addons/pubtest")) {
                    pushed.add(message.getChannel() + " " + new String(message.getData(), StandardCharsets.UTF_8));
                }
            }
        }
    };
    private MessageServiceAsyncPushImpl opaque;

    /**
     * Unregisters the consumer and clears the builder so the next test starts with a fresh message
     * service instead of this one.
     */
    @After
    public void clearServices() {
        opaque.removeMessagePushConsumer(client);
        MessageServiceFactory.setMessageServiceBuilder(null);
    }

    /** An add-on archive holding its metadata and one file. */
    static File addOnZip(File zip, String identifier, String name) throws IOException {
        // Writes the metadata entry the installer looks for plus one code file; try-with-resources
        // closes the stream, which finishes the archive before the file is used.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(".addOnMetadata/metadata.xml"));
            out.write(("<addOn><identifier>" + identifier + "</identifier><name>" + name
                    + "</name><version>1.0</version></addOn>").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("f.m"));
            out.write("function f\nend\n".getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    /**
     * Builds the same kind of request message a view client would send: one message on the
     * subscribe channel, carrying UTF-8 JSON.
     */
    private void send(AddonsCommunicator communicator, String json) {
        final OpaqueMessageDO message = new OpaqueMessageDO();
        message.setChannel(communicator.getChannelSubscribe());
        message.setData(json.getBytes(StandardCharsets.UTF_8));
        final OpaqueRequestMessageDO request = new OpaqueRequestMessageDO();
        request.setOpaqueMessageDOs(new OpaqueMessageDO[]{message});
        opaque.handleMessage(request);
    }

    @Test
    public void installsAnAddOnAndReportsItToTheGallery() throws Exception {
        // Points installation at a temporary folder so the install below never touches a real
        // add-ons folder.
        InstallationFolderUtils.setInstallationFolder(folder.newFolder("addons").toPath());
        final File zip = addOnZip(folder.newFile("tool.zip"), "tool-1", "Tool");
        MessageServiceFactory.setMessageServiceBuilder(new MessageServiceBuilderImpl());
        opaque = (MessageServiceAsyncPushImpl) MessageServiceFactory.getMessageServiceOpaque();
        opaque.addMessagePushConsumer(client);
        final AddonsCommunicator communicator = new AddonsCommunicator("test");
        communicator.startMessageService();
        // Waits up to 10 seconds for the connector to report ready; the messages below are sent
        // only after it has started.
        final CountDownLatch ready = new CountDownLatch(1);
        ConnectorFactory.runWhenReady(ready::countDown);
        assertTrue(ready.await(10, TimeUnit.SECONDS));

        // Installation runs asynchronously, so the loop below polls every 100 ms, up to about 10
        // seconds, for both the metadata file and the path-entries file.
        send(communicator, "{\"type\":\"installAddOn\",\"addOnType\":\"zip\",\"url\":\"" + zip.toURI() + "\"}");
        final File installed = new File(folder.getRoot(), "addons/tool/.addOnMetadata/metadata.xml");
        final File pathEntries = new File(folder.getRoot(), "addons/.zipFolders");
        for (int i = 0; i < 100 && !(installed.isFile() && pathEntries.isFile()); i++) {
            Thread.sleep(100);
        }
        assertTrue(installed.isFile());
        // The path-entries file must hold exactly one line, the installed folder's name, so no
        // duplicate or stray entry was written.
        assertEquals(List.of("tool"), Files.readAllLines(pathEntries.toPath()));

        send(communicator, "{\"type\":\"getInstalledAddOnsForAddOnsGallery\"}");
        // Asserted with no wait after send, so the reply must be pushed before handleMessage
        // returns.
        assertEquals(1, pushed.size());
        // Checks only the start of the JSON, since fields after the identifier are not pinned down
        // here.
        assertTrue(pushed.get(0), pushed.get(0).startsWith("/matlab/addons/pubtest {\"type\":\"installedAddOns\",\"body\":[{\"addOnType\":\"zip\",\"identifier\":\"tool-1\""));

        // Signing in fails here, and the view is told it is logged out.
        send(communicator, "{\"type\":\"logIn\"}");
        // The reply is the second recorded push, with an empty body.
        assertEquals("/matlab/addons/pubtest {\"type\":\"loggedOut\",\"body\":{}}", pushed.get(1));
    }
}
