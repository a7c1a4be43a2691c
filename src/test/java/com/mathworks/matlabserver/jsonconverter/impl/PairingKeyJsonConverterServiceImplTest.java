/*
 * Tests PairingKeyJsonConverterServiceImpl, which decodes incoming requests with the pairing key
 * set in WebServerConfig and encodes replies with it. ConnectorEncoder plays the client side. A
 * wrong key, or a ClientTypeRequestMessage whose pklen property does not match, makes conversion
 * fail with an MLSException.
 */
package com.mathworks.matlabserver.jsonconverter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.connectorcommon.util.ConnectorEncoder;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;

import org.junit.Test;

public class PairingKeyJsonConverterServiceImplTest {

    private static final String KEY = "secret42";

    /**
     * Fails the test unless converting the text throws an MLSException carrying the
     * incorrect-pairing-key fault code.
     */
    private static void assertRefused(PairingKeyJsonConverterServiceImpl converter, String text) {
        try {
            converter.convertJsonRequestToPayload(text);
            fail();
        } catch (MLSException e) {
            assertEquals("ComputeService.IncorrectPairingKey", e.getFaultCode());
        }
    }

    @Test
    public void requestsAreDecodedAndRepliesEncodedWithThePairingKey() {
        // The key is static configuration, set before the converter is built, and it stays set
        // after this test.
        WebServerConfig.setPairingKey(KEY);
        final PairingKeyJsonConverterServiceImpl converter = new PairingKeyJsonConverterServiceImpl(new ClassLookupServiceImpl());
        final ConnectorEncoder encoder = new ConnectorEncoder();

        // A client-type request encoded with the right key and a pklen of 8 is accepted, and its
        // uuid survives.
        final JsonRequestPayload request = converter.convertJsonRequestToPayload(encoder.encodeEval(KEY,
                "{\"uuid\":\"p1\",\"messages\":{\"ClientTypeRequestMessage\":[{\"properties\":{\"type\":\"jsd\",\"pklen\":\"8\"}}]}}"));
        assertEquals("p1", request.getUuid());

        final JsonResponsePayload response = new JsonResponsePayload();
        response.setUuid("p1");
        // The reply is encoded. Only decoding it with the same key shows the uuid.
        final String reply = encoder.decodeEval(KEY, converter.convertResponsePayloadToJson(response));
        assertTrue(reply.contains("\"uuid\": \"p1\""));

        // Text encoded with a different key is refused.
        assertRefused(converter, encoder.encodeEval("otherkey", "{\"uuid\":\"p2\"}"));
        // Text encoded with the right key but a pklen of 9 is still refused, so the property is
        // checked as well as the key.
        assertRefused(converter, encoder.encodeEval(KEY,
                "{\"messages\":{\"ClientTypeRequestMessage\":[{\"properties\":{\"pklen\":\"9\"}}]}}"));
    }
}
