/*
 * Converts JSON text to and from message containers, arbitrary objects, and request or response
 * payloads. The methods pair up in both directions, for example convertRequestPayloadToJson with
 * convertJsonRequestToPayload.
 */
package com.mathworks.matlabserver.jsonconverter;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;

public interface JsonConverterService {
    String convertMessageToJson(MessageContainerDO messageContainerDO);

    String convertToJson(Object object);

    String convertRequestPayloadToJson(JsonRequestPayload jsonRequestPayload);

    String convertResponsePayloadToJson(JsonResponsePayload jsonResponsePayload);

    JsonRequestPayload convertJsonRequestToPayload(String json);

    JsonResponsePayload convertJsonResponseToPayload(String json);

    MessageContainerDO convertFromJson(String json);
}
