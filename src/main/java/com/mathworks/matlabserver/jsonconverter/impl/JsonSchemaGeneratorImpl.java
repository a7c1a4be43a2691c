/*
 * Produces sample JSON documents rather than a formal schema. It builds one request payload and
 * one response payload, each holding a default-constructed instance of every message class the
 * ClassLookupService lists. Placeholder strings fill the correlation id, the compute session id
 * and the fault. Both payloads are written through the injected JsonConverterService, so the
 * output reflects that converter's adapters and settings. main wires the plain
 * JsonConverterServiceImpl and logs the result.
 */
package com.mathworks.matlabserver.jsonconverter.impl;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.compute.ComputeTokenDO;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.internalservices.message.MLSMessage;
import com.mathworks.matlabserver.jsonconverter.ClassLookupService;
import com.mathworks.matlabserver.jsonconverter.JsonConverterService;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;
import com.mathworks.matlabserver.jsonconverter.JsonSchemaGenerator;

import java.util.Iterator;
import java.util.logging.Logger;

public class JsonSchemaGeneratorImpl implements JsonSchemaGenerator {

    private static final Logger logger = Logger.getLogger(JsonSchemaGeneratorImpl.class.getName());
    private final ClassLookupService classLookupService;
    private final JsonConverterService converter;

    public JsonSchemaGeneratorImpl(final ClassLookupService classLookupService, final JsonConverterService converter) {
        this.converter = converter;
        this.classLookupService = classLookupService;
    }

    /**
     * Request section first, then response, each heading preceded by three blank lines. Each class
     * list's iterator is obtained once and fully consumed by createMessageContainer.
     */
    public String createJSONSchema() {
        final Iterator<Class> classIt = classLookupService.getRequestClasses().iterator();
        final StringBuilder jsonDoc = new StringBuilder();
        jsonDoc.append("\n\n\nRequest Schema:\n\n");
        jsonDoc.append(createRequestSchema(classIt));
        jsonDoc.append("\n\n\nResponse Schema:\n\n");
        jsonDoc.append(createResponseSchema(classLookupService.getResponseClasses().iterator()));
        return jsonDoc.toString();
    }

    private String createRequestSchema(final Iterator<Class> classIt) {
        final JsonRequestPayload requestPayload = new JsonRequestPayload();
        // Literal placeholders only show where these values sit in the JSON.
        requestPayload.setUuid("correlationId");
        final ComputeTokenDO computeToken = new ComputeTokenDO();
        computeToken.setComputeSessionId("sometokenid");
        requestPayload.setComputeToken(computeToken);

        final MessageContainerDO messageContainer = createMessageContainer(classIt);
        requestPayload.setMessages(messageContainer);

        final String strRequestPayload = converter.convertRequestPayloadToJson(requestPayload);
        return strRequestPayload;
    }

    private String createResponseSchema(final Iterator<Class> classIt) {
        final JsonResponsePayload responsePayload = new JsonResponsePayload();
        responsePayload.setUuid("correlationId");

        final MessageContainerDO messageContainer = createMessageContainer(classIt);
        responsePayload.setMessages(messageContainer);

        // The fault is filled so the sample shows its fields; MessageFaultConverter writes it when
        // the converter is JsonConverterServiceImpl.
        final MessageFaultDO fault = new MessageFaultDO();
        fault.setFaultCode("someFaultCode");
        fault.setMessage("some debug message");
        responsePayload.setFault(fault);

        final String strResponsePayload = converter.convertResponsePayloadToJson(responsePayload);
        return strResponsePayload;
    }

    /**
     * A class that cannot be built through an accessible no-argument constructor, or whose
     * instance is not an MLSMessage, is logged and skipped instead of aborting. The container can
     * therefore hold fewer messages than listed classes, or none.
     */
    private MessageContainerDO createMessageContainer(final Iterator<Class> classIt) {
        final MessageContainerDO messageContainer = new MessageContainerDO();
        while (classIt.hasNext()) {
            final Class clazz = classIt.next();
            try {
                // Class.newInstance also rethrows checked exceptions from the constructor without
                // wrapping them. catch (Exception) traps those as well.
                final MLSMessage instance = (MLSMessage) clazz.newInstance();
                messageContainer.addMessage(clazz, instance);
            } catch (Exception e) {
                final String message = e.getMessage();
                logger.warning(message);
            }
        }
        return messageContainer;
    }

    public static void main(final String[] args) {
        final ClassLookupService classLookupService = new ClassLookupServiceImpl();
        final JsonConverterService converter = new JsonConverterServiceImpl(classLookupService);
        final JsonSchemaGenerator jsonSchemaGenerator = new JsonSchemaGeneratorImpl(classLookupService, converter);
        final String doc = jsonSchemaGenerator.createJSONSchema();
        // Written at INFO level, so whether it appears depends on the logging configuration.
        logger.info(doc);
    }
}
