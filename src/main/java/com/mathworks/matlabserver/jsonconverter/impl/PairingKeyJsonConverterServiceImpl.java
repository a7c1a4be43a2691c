/*
 * Wraps JSON text for the pairing-key channel. Incoming request strings are decoded by
 * PairingKeyHelper before the inherited parsing, and outgoing response JSON is encoded after the
 * inherited writing. The other conversions are inherited unchanged.
 */
package com.mathworks.matlabserver.jsonconverter.impl;

import com.mathworks.matlabserver.connectorcommon.util.PairingKeyHelper;
import com.mathworks.matlabserver.jsonconverter.ClassLookupService;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;

public class PairingKeyJsonConverterServiceImpl extends JsonConverterServiceImpl {

    private final PairingKeyHelper pairingKeyHelper = new PairingKeyHelper();

    public PairingKeyJsonConverterServiceImpl(final ClassLookupService classLookupService) {
        super(classLookupService);
    }

    @Override
    public JsonRequestPayload convertJsonRequestToPayload(final String jsonRequest) {
        // Decoding must come before parsing. The pairing key length is checked on the parsed
        // payload before it reaches the caller.
        final JsonRequestPayload payload = super.convertJsonRequestToPayload(pairingKeyHelper.decode(jsonRequest));
        pairingKeyHelper.assertValidPairingKeyLength(payload);
        return payload;
    }

    @Override
    public String convertResponsePayloadToJson(final JsonResponsePayload jsonResponsePayload) {
        final String ret = super.convertResponsePayloadToJson(jsonResponsePayload);
        return pairingKeyHelper.encode(ret);
    }
}
