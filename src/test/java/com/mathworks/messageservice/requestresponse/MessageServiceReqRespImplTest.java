/*
 * Tests the request/response service. Published messages queue until the next getPendingMessages
 * call drains them in publish order. If nothing is queued, that call waits about two seconds and
 * then answers with an empty array. With the echo service attached, special echo payloads are
 * answered twice or on numbered sub-channels, and the replies come back in the handleMessage
 * response. After each test the echo service is stopped and the static factory builder is cleared.
 */
package com.mathworks.messageservice.requestresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueMessageDO;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueRequestMessageDO;
import com.mathworks.messageservice.MessageServiceBuilderImpl;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.utils.EchoService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class MessageServiceReqRespImplTest {

    @After
    public void clearServices() {
        EchoService.stop();
        MessageServiceFactory.setMessageServiceBuilder(null);
    }

    /**
     * Turns messages into "channel text" strings, decoding the data as UTF-8, so a whole batch can
     * be compared as one list.
     */
    private static List<String> texts(OpaqueMessageDO[] messages) {
        final List<String> texts = new ArrayList<>();
        for (OpaqueMessageDO message : messages) {
            texts.add(message.getChannel() + " " + new String(message.getData(), StandardCharsets.UTF_8));
        }
        return texts;
    }

    @Test
    public void publishedMessagesWaitForTheNextRequest() {
        final MessageServiceReqRespImpl service = new MessageServiceReqRespImpl();
        service.publish("/a", "1".getBytes(StandardCharsets.UTF_8));
        service.publish("/b", "2".getBytes(StandardCharsets.UTF_8));
        // The first call drains both messages in publish order and leaves the queue empty for the
        // call below.
        assertEquals(List.of("/a 1", "/b 2"), texts(service.getPendingMessages()));

        // Nothing pending: the request waits up to two seconds, then answers with nothing.
        final long start = System.currentTimeMillis();
        assertEquals(0, service.getPendingMessages().length);
        // The check allows 100 ms less than the two-second wait to absorb clock granularity. This
        // makes the test take about two seconds.
        assertTrue(System.currentTimeMillis() - start >= 1900);
    }

    @Test
    public void echoSpecialsAnswerTwiceOrOnSeveralChannels() {
        // The factory builder is installed before the echo service is started on this service, and
        // it is cleared again in @After.
        MessageServiceFactory.setMessageServiceBuilder(new MessageServiceBuilderImpl());
        final MessageServiceReqRespImpl service = new MessageServiceReqRespImpl();
        EchoService.start(service);
        final OpaqueMessageDO twice = new OpaqueMessageDO();
        twice.setChannel("/echo");
        twice.setData("\"GetDoubleEcho\"".getBytes(StandardCharsets.UTF_8));
        final OpaqueMessageDO spread = new OpaqueMessageDO();
        spread.setChannel("/echo/x");
        spread.setData("\"GetEchoOnMultipleChannels\"".getBytes(StandardCharsets.UTF_8));
        final OpaqueRequestMessageDO request = new OpaqueRequestMessageDO();
        request.setOpaqueMessageDOs(new OpaqueMessageDO[]{twice, spread});

        final List<String> channels = new ArrayList<>();
        for (OpaqueMessageDO message : service.handleMessage(request).getOpaqueMessageDOs()) {
            channels.add(message.getChannel());
        }
        // "GetDoubleEcho" on /echo is answered twice on /echo. "GetEchoOnMultipleChannels" sent on
        // /echo/x is answered on /echo/0 and /echo/1, not under /echo/x.
        assertEquals(List.of("/echo", "/echo", "/echo/0", "/echo/1"), channels);
    }
}
