/*
 * Checks JsonConverterServiceImpl in both directions: JSON request text to payload, payloads and
 * message containers back to JSON, null on malformed text, dropping of unknown message names and
 * compute tokens, and ListFileConverter's output for an empty listing. One test registers a
 * MessageService in the global ServiceRegistryFactory, so clearRegistry resets the registry after
 * each test.
 */
package com.mathworks.matlabserver.jsonconverter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.ListFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.message.MessageService;
import com.mathworks.matlabserver.internalservices.message.MessageServiceChainImpl;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceIdentifierEnum;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryRequestMessageDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryResponseMessageDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.internalservices.session.SaveSessionRequestMessageDO;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;
import com.mathworks.matlabserver.jsonconverter.impl.file.ListFileConverter;
import com.mathworks.matlabserver.serviceregistry.ServiceRegistry;
import com.mathworks.matlabserver.serviceregistry.ServiceRegistryUtils;
import com.mathworks.matlabserver.serviceregistry.impl.ServiceRegistryEnumImpl;

import java.util.Collections;
import org.junit.After;
import org.junit.Test;

public class JsonConverterServiceImplTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own converter.
     */
    private final JsonConverterServiceImpl converter = new JsonConverterServiceImpl(new ClassLookupServiceImpl());

    @After
    public void clearRegistry() {
        // Setting the registry to null after each test keeps the anonymous MessageService
        // registered below from reaching other tests.
        ServiceRegistryFactory.setServiceRegistry(null);
    }

    @Test
    public void requestJsonIsDispatchedThroughTheRegisteredServicesAndAnsweredAsJson() {
        final ServiceRegistry endPoints = new ServiceRegistryEnumImpl();
        // Only HELP_DATA_SERVICE gets an endpoint, so the request for NONE below finds nothing to
        // answer with.
        endPoints.registerService(ServiceIdentifierEnum.HELP_DATA_SERVICE, Collections.singletonMap("endpoint", "http://localhost/help"));
        ServiceRegistryFactory.getServiceRegistry().registerService(MessageService.class, new MessageService() {
            @Override
            public MessageContainerDO sendMessages(UserTokenDO userToken, MessageContainerDO messages) {
                // getAndConsumeMessages takes the registry requests out of the container, so the
                // returned container holds their responses instead, while other types such as the
                // save request stay in it.
                for (ServiceRegistryRequestMessageDO request : messages.getAndConsumeMessages(ServiceRegistryRequestMessageDO.class)) {
                    messages.addMessage(ServiceRegistryResponseMessageDO.class, ServiceRegistryUtils.processServiceRegistryRequest(request, endPoints));
                }
                return messages;
            }

            @Override
            public MessageContainerDO sendMessages(UserTokenDO userToken, ComputeTokenDO computeToken, MessageContainerDO messages) {
                // The compute token is ignored; both overloads answer the same way.
                return sendMessages(userToken, messages);
            }
        });

        final JsonRequestPayload request = converter.convertJsonRequestToPayload("{\"uuid\":\"r1\",\"messages\":{"
                + "\"ServiceRegistryRequestMessage\":[{\"uuid\":\"m1\",\"properties\":{\"service\":\"HELP_DATA_SERVICE\"}},"
                + "{\"uuid\":\"m2\",\"properties\":{\"service\":\"NONE\"}}],"
                + "\"SaveSessionRequestMessage\":[{\"uuid\":\"m3\",\"sessionName\":\"s\",\"commandHistory\":[{\"text\":\" x = 1 \",\"time\":\"Mon, 05 Jan 2015 10:20:30 GMT\"}]}]}}");
        final SaveSessionRequestMessageDO save = request.getMessages().getMessage(SaveSessionRequestMessageDO.class);
        // The command text is trimmed on the way in: " x = 1 " becomes "x = 1".
        assertEquals("x = 1", save.getSessionData().getCommandHistory()[0].getText());

        final JsonResponsePayload response = new JsonResponsePayload();
        response.setUuid(request.getUuid());
        // The answers checked below come from a new MessageServiceChainImpl, which the test
        // expects to reach the MessageService registered above.
        response.setMessages(new MessageServiceChainImpl().sendMessages(new UserTokenDO("u"), request.getMessages()));
        final JsonObject json = new JsonParser().parse(converter.convertResponsePayloadToJson(response)).getAsJsonObject();

        assertEquals("r1", json.get("uuid").getAsString());
        final JsonArray answers = json.getAsJsonObject("messages").getAsJsonArray("ServiceRegistryResponseMessage");
        assertEquals("m1", answers.get(0).getAsJsonObject().get("uuid").getAsString());
        assertEquals("http://localhost/help", answers.get(0).getAsJsonObject().getAsJsonObject("properties").get("endpoint").getAsString());
        // The second answer, for NONE, carries a Request.Ignored fault instead of an endpoint;
        // answers keep the order of m1 and m2.
        assertEquals("Request.Ignored", answers.get(1).getAsJsonObject().getAsJsonObject("fault").get("faultCode").getAsString());
        // A message that no service answers passes through the chain and is written back the same.
        final JsonObject saved = json.getAsJsonObject("messages").getAsJsonArray("SaveSessionRequestMessage").get(0).getAsJsonObject();
        // The time string is written back in the same format it was read in.
        assertEquals("Mon, 05 Jan 2015 10:20:30 GMT", saved.getAsJsonArray("commandHistory").get(0).getAsJsonObject().get("time").getAsString());
    }

    @Test
    public void aContainerConvertsToJsonAndBack() {
        final EvalRequestMessageDO eval = new EvalRequestMessageDO();
        eval.setMcode("plot(1:3)");
        eval.setUuid("e1");
        final MessageContainerDO container = new MessageContainerDO();
        container.addMessage(EvalRequestMessageDO.class, eval);
        final MessageContainerDO back = converter.convertFromJson(converter.convertMessageToJson(container));
        // The round trip must give a container equal to the original, uuid included.
        assertEquals(container, back);
        assertEquals("e1", back.getMessage(EvalRequestMessageDO.class).getUuid());
    }

    @Test
    public void textThatIsNotAPayloadGivesNull() {
        // Each of these cut-off texts gives null rather than an exception.
        assertNull(converter.convertJsonRequestToPayload("{\"uuid\": "));
        assertNull(converter.convertJsonResponseToPayload("[1, 2"));
        assertNull(converter.convertFromJson("{\"a\""));
    }

    @Test
    public void unknownIdentifiersAreDroppedAndComputeTokensAreNotWritten() {
        final JsonRequestPayload request = converter.convertJsonRequestToPayload(
                "{\"messages\":{\"NoSuchMessage\":[{}],\"EvalRequestMessage\":[{\"mcode\":\"1+1\",\"computeToken\":{\"computeSessionId\":\"x\"}}]}}");
        // Of the two message names only EvalRequestMessage is known, so one message is left.
        assertEquals(1, request.getMessages().getAllMessages().size());
        final String json = converter.convertRequestPayloadToJson(request);
        assertTrue(json.contains("\"mcode\": \"1+1\""));
        // The compute token's session id x is not written back.
        assertTrue(!json.contains("\"x\""));
    }

    @Test
    public void aListFileResponseWithoutFilesWritesItsFolderContentsAsAnEmptyArray() {
        final String json = new GsonBuilder().registerTypeAdapter(ListFileResponseMessageDO.class, new ListFileConverter())
                .create().toJson(new ListFileResponseMessageDO(), ListFileResponseMessageDO.class);
        // A response with no files set still writes folderContents, as an array of size 0 rather
        // than null or nothing.
        assertEquals(0, new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("folderContents").size());
    }
}
