/*
 * Translates between JSON text and the server's message objects through one Gson instance built in
 * the constructor. Request payloads, response payloads and message containers are parsed by
 * methods that catch JsonParseException, log the input and return null. The generic
 * convertFromJson(json, class) and all writing methods let exceptions reach the caller. Every
 * conversion goes through the type adapters registered in registerCustomConverters and the
 * exclusion strategy set there. A class with no adapter of its own falls back to Gson's default
 * field-by-field handling.
 */
package com.mathworks.matlabserver.jsonconverter.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mathworks.matlabserver.internalservices.client.ClientTypeRequestMessageDO;
import com.mathworks.matlabserver.internalservices.client.ClientTypeResponseMessageDO;
import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.cosg.CosgResponseMessageContainerDO;
import com.mathworks.matlabserver.internalservices.entitledproducts.AuthorizationDetailsResponseMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.FEvalOpaqueResponseMessageDO;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.internalservices.feedback.FeedbackRequestMessageDO;
import com.mathworks.matlabserver.internalservices.figure.FigureSaveRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.DeleteFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.DisplayVersionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.ListFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.ListFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.ListVersionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.MoveMultipleFilesRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.MoveMultipleFilesResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.OpenFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.OpenFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.file.OpenOrCreateFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.RenameFileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.file.SetActiveVersionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.filesharing.GetShareInfoRequestMessageDO;
import com.mathworks.matlabserver.internalservices.message.MLSMessage;
import com.mathworks.matlabserver.internalservices.opaqueMessageService.OpaqueMessageDO;
import com.mathworks.matlabserver.internalservices.security.CreateProfileRequestMessageDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryRequestMessageDO;
import com.mathworks.matlabserver.internalservices.serviceendpoints.ServiceRegistryResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.DeleteSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.LoadSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.session.NewSessionResponseMessageDO;
import com.mathworks.matlabserver.internalservices.session.SaveSessionRequestMessageDO;
import com.mathworks.matlabserver.internalservices.syntaxhighlighting.SyntaxHighlightingColorMapResponseMessageDO;
import com.mathworks.matlabserver.internalservices.variableeditor.VariableContentDO;
import com.mathworks.matlabserver.jsonconverter.ClassLookupService;
import com.mathworks.matlabserver.jsonconverter.JsonConverterService;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;
import com.mathworks.matlabserver.jsonconverter.impl.Client.ClientConverter;
import com.mathworks.matlabserver.jsonconverter.impl.Client.ClientResponseConverter;
import com.mathworks.matlabserver.jsonconverter.impl.common.ObjectConverter;
import com.mathworks.matlabserver.jsonconverter.impl.cosg.CosgConverter;
import com.mathworks.matlabserver.jsonconverter.impl.entitledproducts.AuthorizationDetailsConverter;
import com.mathworks.matlabserver.jsonconverter.impl.eval.FEvalRequestConverter;
import com.mathworks.matlabserver.jsonconverter.impl.eval.FEvalResponseConverter;
import com.mathworks.matlabserver.jsonconverter.impl.fault.MessageFaultConverter;
import com.mathworks.matlabserver.jsonconverter.impl.feedback.FeedbackConverter;
import com.mathworks.matlabserver.jsonconverter.impl.figure.FigureSaveConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.CommonFileMessageConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.DeleteFileRequestConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.FileConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.FileInfoConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.ListFileRequestConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.ListFileResponseConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.MoveMultipleFilesRequestConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.MoveMultipleFilesResponseConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.OpenFileRequestConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.OpenFileResponseConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.OpenOrCreateFileRequestConverter;
import com.mathworks.matlabserver.jsonconverter.impl.file.RenameFileRequestConverter;
import com.mathworks.matlabserver.jsonconverter.impl.message.MapConverter;
import com.mathworks.matlabserver.jsonconverter.impl.message.MessageContainerConverter;
import com.mathworks.matlabserver.jsonconverter.impl.opaqueMessageService.OpaqueMessageConverter;
import com.mathworks.matlabserver.jsonconverter.impl.security.SecurityConverter;
import com.mathworks.matlabserver.jsonconverter.impl.serviceregistry.ServiceRegistryConverter;
import com.mathworks.matlabserver.jsonconverter.impl.session.SessionMessagesConverter;
import com.mathworks.matlabserver.jsonconverter.impl.syntaxhighlighting.SyntaxHighlightingColorMapConverter;
import com.mathworks.matlabserver.jsonconverter.impl.variableeditor.VariableContentConverter;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Subclassed by PairingKeyJsonConverterServiceImpl, which wraps the text of incoming requests and
 * outgoing responses. All parsing and writing rules live here, so a change in this class changes
 * that subclass too.
 */
public class JsonConverterServiceImpl implements JsonConverterService {

    /**
     * Receives one warning per caught parse failure, carrying the full input text and Gson's
     * message.
     */
    private static final Logger logger = Logger.getLogger(JsonConverterServiceImpl.class.getName());
    /**
     * Handed to MapConverter, to MessageContainerConverter and to ConvertUtils.convertToMap, so
     * one lookup governs both reading and writing of message maps.
     */
    private final ClassLookupService classLookupService;
    /**
     * Built once and shared by every method. A Gson cannot take new adapters after create(), so
     * adding a converter means editing registerCustomConverters.
     */
    private final Gson gson;

    public JsonConverterServiceImpl(final ClassLookupService classLookupService) {
        // Must be assigned before registerCustomConverters runs, because that method hands this
        // field to MapConverter and MessageContainerConverter. Moving the assignment below the
        // call would give them null.
        this.classLookupService = classLookupService;
        GsonBuilder gsonBuilder = new GsonBuilder();
        registerCustomConverters(gsonBuilder);
        // Pretty printing adds newlines and indentation to every output. serializeNulls writes
        // null fields as explicit JSON null instead of dropping their keys.
        gsonBuilder = gsonBuilder.setPrettyPrinting().serializeNulls();
        // Without this, Gson throws IllegalArgumentException when writing NaN or an infinity. With
        // it, those values appear as the bare tokens NaN, Infinity and -Infinity, which strict
        // JSON parsers reject.
        gsonBuilder = gsonBuilder.serializeSpecialFloatingPointValues();
        gson = gsonBuilder.create();
    }

    /**
     * Returns null both when parsing fails and when the input is null or empty, which Gson maps to
     * null, so callers must check for null. Only JsonParseException and its subclasses such as
     * JsonSyntaxException are caught. Any other runtime exception raised inside a custom adapter
     * propagates.
     */
    @Override
    public JsonResponsePayload convertJsonResponseToPayload(final String jsonResponse) {
        JsonResponsePayload payload = null;
        try {
            payload = gson.fromJson(jsonResponse, JsonResponsePayload.class);
        } catch (JsonParseException e) {
            logger.warning("Error parsing " + jsonResponse + ", " + e.getMessage());
        }
        return payload;
    }

    /**
     * Same contract as convertJsonResponseToPayload: null on a caught parse failure or on empty
     * input.
     */
    @Override
    public JsonRequestPayload convertJsonRequestToPayload(final String jsonRequest) {
        JsonRequestPayload payload = null;
        try {
            payload = gson.fromJson(jsonRequest, JsonRequestPayload.class);
        } catch (JsonParseException e) {
            logger.warning("Error parsing " + jsonRequest + ", " + e.getMessage());
        }
        return payload;
    }

    /**
     * Naming JsonRequestPayload.class, rather than letting Gson take the runtime class, makes it
     * use the adapter for the declared payload type even when given a subclass instance.
     */
    @Override
    public String convertRequestPayloadToJson(final JsonRequestPayload jsonRequestPayload) {
        return gson.toJson(jsonRequestPayload, JsonRequestPayload.class);
    }

    /**
     * The explicit class has the same effect here. PairingKeyJsonConverterServiceImpl calls this
     * method and encodes its result.
     */
    @Override
    public String convertResponsePayloadToJson(final JsonResponsePayload jsonResponsePayload) {
        return gson.toJson(jsonResponsePayload, JsonResponsePayload.class);
    }

    @Override
    public String convertMessageToJson(final MessageContainerDO messageContainer) {
        // The container becomes a map from a string key to an array of messages. The lookup
        // service is passed so ConvertUtils can resolve each message class.
        final Map<String, MLSMessage[]> map = ConvertUtils.convertToMap(classLookupService, messageContainer);
        // toJson without a type uses the map's runtime class. That class never equals the
        // parameterized Map<String, MLSMessage> type, so this write does not go through
        // MapConverter.
        return gson.toJson(map);
    }

    // NOT INTERFACE
    public <T> T convertFromJson(final String json, final Class<T> theClass) {
        return gson.fromJson(json, theClass);
    }

    // NOT INTERFACE
    public String convertToJson(final Object o, final Type theType) {
        return gson.toJson(o, theType);
    }

    @Override
    public String convertToJson(final Object o) {
        return gson.toJson(o);
    }

    /**
     * Reads the map through MapConverter, then rebuilds a MessageContainerDO with
     * ConvertUtils.convertToMessageContainer. A caught parse failure returns null instead of
     * throwing.
     */
    @Override
    public MessageContainerDO convertFromJson(final String json) {
        MessageContainerDO messageContainer = null;
        try {
            // Parsed as the Map<String, MLSMessage> type that MapConverter is registered for, so
            // each value is read as an array of the messages its identifier names.
            final Map map = gson.fromJson(json, new TypeToken<Map<String, MLSMessage>>() {
            }.getType());
            // Deliberately kept as a raw Map because ConvertUtils receives it untyped.
            messageContainer = ConvertUtils.convertToMessageContainer(map);
        } catch (JsonParseException e) {
            logger.warning("Error parsing " + json + ", " + e.getMessage());
        }
        return messageContainer;
    }

    /**
     * registerTypeAdapter binds each adapter to exactly the type given, not to its subclasses, so
     * a subclass of a listed message class gets no custom adapter. Each type appears once here;
     * registering the same type again would replace its earlier adapter. Some converter instances
     * serve several types.
     */
    private void registerCustomConverters(final GsonBuilder gsonBuilder) {

        // Must stay equal to the TypeToken in convertFromJson(String). Gson matches types by
        // equality, so a raw Map or Map<String, MLSMessage[]> would not select MapConverter.
        final Type Map_String_MLSMessage = new TypeToken<Map<String, MLSMessage>>() {
        }.getType();
        final MapConverter mapConverter = new MapConverter(classLookupService);
        gsonBuilder.registerTypeAdapter(Map_String_MLSMessage, mapConverter);

        final ObjectConverter objectConverter = new ObjectConverter();
        // Bound to Object itself, so it is used where Gson looks up the Object type rather than a
        // concrete subclass.
        gsonBuilder.registerTypeAdapter(Object.class, objectConverter);

        final MessageContainerConverter containerConverter = new MessageContainerConverter(classLookupService);
        // Receives the lookup service so that containers read or written as MessageContainerDO,
        // including those held by payloads, resolve message classes the same way as MapConverter.
        gsonBuilder.registerTypeAdapter(MessageContainerDO.class, containerConverter);

        final SyntaxHighlightingColorMapConverter highlightingColorMapConverter = new SyntaxHighlightingColorMapConverter();
        gsonBuilder.registerTypeAdapter(SyntaxHighlightingColorMapResponseMessageDO.class, highlightingColorMapConverter);

        final FileConverter fileConverter = new FileConverter();
        gsonBuilder.registerTypeAdapter(FileDO.class, fileConverter);

        final FileInfoConverter fileDOConverter = new FileInfoConverter();
        gsonBuilder.registerTypeAdapter(FileInfoDO.class, fileDOConverter);

        // One shared instance serves the three version request types and
        // GetShareInfoRequestMessageDO.
        final CommonFileMessageConverter commmonFileMessageConverter = new CommonFileMessageConverter();
        gsonBuilder.registerTypeAdapter(ListVersionRequestMessageDO.class, commmonFileMessageConverter);
        gsonBuilder.registerTypeAdapter(DisplayVersionRequestMessageDO.class, commmonFileMessageConverter);
        gsonBuilder.registerTypeAdapter(SetActiveVersionRequestMessageDO.class, commmonFileMessageConverter);
        // VariableContentDO gets its own converter even though it sits inside the file-message
        // group.
        gsonBuilder.registerTypeAdapter(VariableContentDO.class, new VariableContentConverter());
        gsonBuilder.registerTypeAdapter(GetShareInfoRequestMessageDO.class, commmonFileMessageConverter);

        ListFileRequestConverter listFileRequestConverter = new ListFileRequestConverter();
        gsonBuilder.registerTypeAdapter(ListFileRequestMessageDO.class, listFileRequestConverter);

        ListFileResponseConverter listFileConverter = new ListFileResponseConverter();
        gsonBuilder.registerTypeAdapter(ListFileResponseMessageDO.class, listFileConverter);

        final MoveMultipleFilesRequestConverter moveFileRequestConverter = new MoveMultipleFilesRequestConverter();
        gsonBuilder.registerTypeAdapter(MoveMultipleFilesRequestMessageDO.class, moveFileRequestConverter);

        final MoveMultipleFilesResponseConverter moveFileResponseConverter = new MoveMultipleFilesResponseConverter();
        gsonBuilder.registerTypeAdapter(MoveMultipleFilesResponseMessageDO.class, moveFileResponseConverter);

        final FigureSaveConverter figureSaveConverter = new FigureSaveConverter();
        gsonBuilder.registerTypeAdapter(FigureSaveRequestMessageDO.class, figureSaveConverter);

        final ClientConverter clientConverter = new ClientConverter();
        gsonBuilder.registerTypeAdapter(ClientTypeRequestMessageDO.class, clientConverter);
        
        final ClientResponseConverter clientResponseConverter = new ClientResponseConverter();
        gsonBuilder.registerTypeAdapter(ClientTypeResponseMessageDO.class, clientResponseConverter);

        // One instance handles both the request and the response side of the service registry.
        final ServiceRegistryConverter serviceRegistryConverter = new ServiceRegistryConverter();
        gsonBuilder.registerTypeAdapter(ServiceRegistryRequestMessageDO.class, serviceRegistryConverter);
        gsonBuilder.registerTypeAdapter(ServiceRegistryResponseMessageDO.class, serviceRegistryConverter);

        FEvalResponseConverter fEvalResponseConverter = new FEvalResponseConverter();
        gsonBuilder.registerTypeAdapter(FEvalOpaqueResponseMessageDO.class, fEvalResponseConverter);
        FEvalRequestConverter fEvalRequestConverter = new FEvalRequestConverter();
        gsonBuilder.registerTypeAdapter(FEvalOpaqueRequestMessageDO.class, fEvalRequestConverter);

        // One instance covers six session types, four requests and two responses.
        final SessionMessagesConverter sessionConverter = new SessionMessagesConverter();
        gsonBuilder.registerTypeAdapter(SaveSessionRequestMessageDO.class, sessionConverter);
        gsonBuilder.registerTypeAdapter(NewSessionRequestMessageDO.class, sessionConverter);
        gsonBuilder.registerTypeAdapter(DeleteSessionRequestMessageDO.class, sessionConverter);
        gsonBuilder.registerTypeAdapter(LoadSessionRequestMessageDO.class, sessionConverter);
        gsonBuilder.registerTypeAdapter(LoadSessionResponseMessageDO.class, sessionConverter);
        gsonBuilder.registerTypeAdapter(NewSessionResponseMessageDO.class, sessionConverter);

        // Applies during both serialization and deserialization, whatever its position among the
        // adapter registrations.
        gsonBuilder.setExclusionStrategies(new CustomExclusionStrategy());

        final FeedbackConverter feedbackConverter = new FeedbackConverter();
        gsonBuilder.registerTypeAdapter(FeedbackRequestMessageDO.class, feedbackConverter);
        final AuthorizationDetailsConverter authorizationDetailsConverter = new AuthorizationDetailsConverter();
        gsonBuilder.registerTypeAdapter(AuthorizationDetailsResponseMessageDO.class, authorizationDetailsConverter);
        final SecurityConverter securityConverter = new SecurityConverter();
        gsonBuilder.registerTypeAdapter(CreateProfileRequestMessageDO.class, securityConverter);
        
        // These file-operation converters are created inline because each serves only one type.
        gsonBuilder.registerTypeAdapter(DeleteFileRequestMessageDO.class, new DeleteFileRequestConverter());
        gsonBuilder.registerTypeAdapter(OpenFileRequestMessageDO.class, new OpenFileRequestConverter());
        gsonBuilder.registerTypeAdapter(OpenFileResponseMessageDO.class, new OpenFileResponseConverter());
        gsonBuilder.registerTypeAdapter(OpenOrCreateFileRequestMessageDO.class, new OpenOrCreateFileRequestConverter());
        gsonBuilder.registerTypeAdapter(RenameFileRequestMessageDO.class, new RenameFileRequestConverter());
        
        gsonBuilder.registerTypeAdapter(OpaqueMessageDO.class, new OpaqueMessageConverter());
        // MessageFaultDO is the type placed in a response payload's fault, as
        // JsonSchemaGeneratorImpl does, so this adapter shapes every fault sent back.
        gsonBuilder.registerTypeAdapter(MessageFaultDO.class, new MessageFaultConverter());
        gsonBuilder.registerTypeAdapter(CosgResponseMessageContainerDO.class, new CosgConverter());
    }
}
