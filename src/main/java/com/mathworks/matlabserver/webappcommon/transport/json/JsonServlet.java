/*
 * Serves JSON message requests over HTTP. doPost reads the body in the request's charset, converts
 * it to a JsonRequestPayload and validates it with DispatchUtils. It then hands the payload to
 * dispatchRequest, which picks dispatchSecure or dispatch by how the request URI ends and wraps
 * that call in the life-cycle service's pre and post hooks. The resulting payload, a fault for
 * invalid input or an error for any Throwable, is converted back to JSON and written as UTF-8.
 * doGet only prints the generated schema when enabled. Both handlers put the request and response
 * in RequestContext for the call and clear them in finally.
 */
package com.mathworks.matlabserver.webappcommon.transport.json;

import com.mathworks.matlabserver.internalservices.message.MessageServiceChainImpl;
import com.mathworks.matlabserver.jsonconverter.ClassLookupService;
import com.mathworks.matlabserver.jsonconverter.JsonConverterService;
import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;
import com.mathworks.matlabserver.jsonconverter.JsonSchemaGenerator;
import com.mathworks.matlabserver.jsonconverter.impl.ClassLookupServiceImpl;
import com.mathworks.matlabserver.jsonconverter.impl.JsonConverterServiceImpl;
import com.mathworks.matlabserver.jsonconverter.impl.JsonSchemaGeneratorImpl;
import com.mathworks.matlabserver.webappcommon.dispatcher.ChainDispatcher;
import com.mathworks.matlabserver.webappcommon.dispatcher.DispatchUtils;
import com.mathworks.matlabserver.webappcommon.dispatcher.Dispatcher;
import com.mathworks.matlabserver.webappcommon.dispatcher.ServiceChainHead;
import com.mathworks.matlabserver.webappcommon.dispatcher.ServiceChainMiddle;
import com.mathworks.matlabserver.webappcommon.dispatcher.ServiceChainTail;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Servlet that reads JsonRequestPayloads posted to the service path or the secure service path,
 * dispatches their messages through the Dispatcher, and then returns the JsonResponsePayloads.
 * If the "displayJsonSchema" init-param is true, schema information from the jsonconverter is supplied
 * on doGet.
 */
public class JsonServlet extends HttpServlet {

    private final static Logger logger = Logger.getLogger(JsonServlet.class.getName());

    /**
     * The schema generator and the converter share one ClassLookupServiceImpl in the constructors
     * that build them, so the schema describes the classes the converter resolves.
     */
    private final JsonSchemaGenerator schemaGenerator;
    private final JsonConverterService converterService;
    /**
     * Stays false unless the displayJsonSchema init parameter parses as true; doGet then writes an
     * empty body.
     */
    private boolean displaySchema = false;

    /**
     * Built by createDispatcher in the no-arg and converter-class constructors; otherwise injected
     * or replaced through setDispatcher.
     */
    private Dispatcher dispatcher;
	/**
	 * Null until init runs, and dispatchRequest calls it unguarded, so posts need init to have run
	 * first; subclasses may replace it afterwards through the setter.
	 */
	private JsonDispatcherLifeCycleService lifeCycleService;
    /**
     * Default paths; the secure path extends the service path with a further segment, so a secure
     * URI does not end with the service path.
     */
    private String servicePath = "messageservice/json";
    private String securePath = "messageservice/json/secure";



    public JsonServlet() {
        ClassLookupServiceImpl cls = new ClassLookupServiceImpl();
        converterService = new JsonConverterServiceImpl(cls);
        schemaGenerator = new JsonSchemaGeneratorImpl(cls, converterService);
        dispatcher = createDispatcher();
    }

    /**
     * Overload that accepts a converter class and the service paths
     */
    public JsonServlet(Class converterClass, String servicePath, String securePath) {
        ClassLookupServiceImpl cls = new ClassLookupServiceImpl();
        // Unlike the other constructors, the converter here is built reflectively from the given
        // class; the class must have a public constructor taking a ClassLookupService.
        converterService = createConverter(converterClass, cls);
        schemaGenerator = new JsonSchemaGeneratorImpl(cls, converterService);
        dispatcher = createDispatcher();
        this.servicePath = servicePath;
        this.securePath = securePath;
    }

    /**
     * Overload that accepts a dispatcher
     */
    public JsonServlet(Dispatcher dispatcher) {
        ClassLookupServiceImpl cls = new ClassLookupServiceImpl();
        converterService = new JsonConverterServiceImpl(cls);
        schemaGenerator = new JsonSchemaGeneratorImpl(cls, converterService);
        this.dispatcher = dispatcher;
    }

    /**
     * The only constructor that takes all collaborators; nothing is created here, and the
     * generator is used as given.
     */
    public JsonServlet(JsonConverterService converter, JsonSchemaGenerator generator, Dispatcher dispatcher) {
        this.schemaGenerator = generator;
        this.converterService = converter;
        this.dispatcher = dispatcher;
    }

    @Override
    public void init() throws ServletException {
        super.init();
        // Assigned here rather than in a constructor, so it runs after every constructor and
        // overwrites anything set before init.
        lifeCycleService = createLifeCycleService();
        /*
         * Could be null or have a value
         */
        String displaySchemaParam = getServletConfig().getInitParameter("displayJsonSchema");
        if (null != displaySchemaParam){
            // Boolean.valueOf is case-insensitive, so "TRUE" enables the schema and any value
            // other than true leaves it off.
            displaySchema = Boolean.valueOf(displaySchemaParam);
        }
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Used for display
        ServletOutputStream op  = null;
        boolean isValidService = false;

        // doGet matches the path info exactly, whereas doPost matches the end of the full request
        // URI.
        String uri = req.getPathInfo();

        // A null path info, i.e. a request to the servlet root, counts as a valid service.
        if (uri == null || uri.equals(servicePath) || uri.equals(securePath)) {
            isValidService = true;
        }

        // store the current request and response
        RequestContext.setRequest(req);
        RequestContext.setResponse(resp);

        try {
            op = resp.getOutputStream();
            if (isValidService) {
                if (displaySchema) {
                    op.println(schemaGenerator.createJSONSchema());
                }
            } else {
                // Unknown paths get a 404; no schema is written even if display is enabled.
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }

            // The content type is set after the body may already have been written.
            resp.setContentType("text/plain");
        } catch (Exception e) {
            logger.severe(e.getMessage());
        } finally {
            // The stream may be null if getOutputStream threw; the request context is still
            // cleared below.
            if (op != null){
                op.flush();
                IOUtils.closeQuietly(op);
            }
            // clear the stored request and response
            RequestContext.setRequest(null);
            RequestContext.setResponse(null);
        }
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {

        // The start time is taken first so the logged latency covers reading, converting,
        // dispatching and writing.
        long startTime = System.nanoTime();
        JsonResponsePayload responseMessagePayload = null;

        String responseJson = null;
        // Fetched outside the try, so a failure here propagates before the request context is set.
        ServletOutputStream op  = resp.getOutputStream();

        // store the current request and response
        RequestContext.setRequest(req);
        RequestContext.setResponse(resp);
        String sessionId = null;
        String uuid = null;
        try{
            resp.setContentType("application/json");
            // When the request declares no charset, the body is read as UTF-8.
            String encoding = (req.getCharacterEncoding() != null) ? req.getCharacterEncoding() : "UTF-8";
            String json = IOUtils.toString(req.getInputStream(), encoding);
            JsonRequestPayload payload = converterService.convertJsonRequestToPayload(json);
            // Stays null, so it logs as "null", if the exception is thrown before this line;
            // "NULL" is logged when the session id is missing.
            sessionId = req.getSession() != null && req.getSession().getId() != null ? req.getSession().getId() : "NULL";
            uuid = payload != null ? payload.getUuid() : "NULL";
            logger.info(" SLA_JsonServlet: REQUEST_PAYLOAD : " + (payload != null ? payload.getMessages() : "[] : ") +
                        " uuid: " + uuid +
                        " SessionId: " + sessionId);

            // Only a payload that passes DispatchUtils.isValid reaches the dispatcher; otherwise a
            // Request.InvalidMessage fault is returned with the default status.
            if(DispatchUtils.isValid(payload)){
                responseMessagePayload = dispatchRequest(payload, req, resp);
            }
            else{
                responseMessagePayload = DispatchUtils.createFaultResponse("Request.InvalidMessage", "Supplied JSON message is invalid or missing required information.");
            }

            responseJson = converterService.convertResponsePayloadToJson(responseMessagePayload);

        }catch (Throwable t){
            //If an exception occurred, we still need to convert it to a fault description
            logger.severe("Error while handling request payload: " + t);
            responseJson = converterService.convertResponsePayloadToJson(DispatchUtils.createErrorResponse(t));
            // Any Throwable, including one from dispatch or conversion, yields an error payload
            // and HTTP 403.
            resp.setStatus(HttpServletResponse.SC_FORBIDDEN);

        }finally {
            StringBuilder toPrint = new StringBuilder();

            if (op  != null){
                // The response is always encoded as UTF-8, regardless of the request's charset.
                OutputStreamWriter os = new OutputStreamWriter(op, Charset.forName("UTF-8"));
                os.write(responseJson);
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(op);
            }
            // The log line lists the response messages and, if a fault exists, its code; a null
            // payload logs as an empty list.
            if (responseMessagePayload != null) {
                toPrint.append(responseMessagePayload.getMessages());
                if (responseMessagePayload.getFault() != null) {
                    toPrint.append(" FAULT_CODE: ");
                    toPrint.append(responseMessagePayload.getFault().getFaultCode());
                }
            } else {
                toPrint.append("[] : ");
            }
            toPrint.append(" uuid: ").append(uuid);
            toPrint.append(" SessionId: ").append(sessionId);
            long responseTime = System.nanoTime() - startTime;
            // The conversion truncates; for example, 2,700,000 ns logs as 2 ms.
            long millis = TimeUnit.MILLISECONDS.convert(responseTime,TimeUnit.NANOSECONDS);
            logger.info(" SLA_JsonServlet:" + millis +" :: RESPONSE_PAYLOAD: " + toPrint.toString());
            //log login time if we see one
            if (toPrint.toString().indexOf("LoginResponseMessageDO") > -1) {
                // Matching is by substring on the logged text, so "RouterLoginResponseMessageDO"
                // also contains "LoginResponseMessageDO" and a router login logs both this line
                // and the RouterLogin line.
                logger.info(new StringBuilder().append(" SLA_JsonServlet.").append("Login" ).append(":").append(millis).append(" ").append(" SessionId: ").append(sessionId).toString());
            }
            //log router login time if we see one
            if (toPrint.toString().indexOf("RouterLoginResponseMessageDO") > -1) {
                logger.info(new StringBuilder().append(" SLA_JsonServlet.").append("RouterLogin" ).append(":").append(millis).append(" ").append(" SessionId: ").append(sessionId).toString());
            }
            //log new session time if we see one
            if (toPrint.toString().indexOf("NewComputeResourceResponseDO") > -1) {
                logger.info(new StringBuilder().append(" SLA_JsonServlet.").append("NewComputeResource" ).append(":").append(millis).append(" ").append(" SessionId: ").append(sessionId).toString());
            }
            //log load session time if we see one
            if (toPrint.toString().indexOf("LoadSessionResponseMessageDO") > -1) {
                logger.info(new StringBuilder().append(" SLA_JsonServlet.").append("LoadSession" ).append(":").append(millis).append(" ").append(" SessionId: ").append(sessionId).toString());
            }

            // clear the stored request and response
            RequestContext.setRequest(null);
            // Cleared in finally, so the context is reset even when handling threw.
            RequestContext.setResponse(null);
        }



    }



    /**
     * Runs the pre hook, dispatches, then runs the post hook, which also runs on a 404, when the
     * response is null.
     */
    private JsonResponsePayload dispatchRequest(JsonRequestPayload payload, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        JsonResponsePayload response = null;
        
        String reqURI = req.getRequestURI();

        // Give extension point to allow other objects to perform their pre-dispatch actions
        lifeCycleService.preDispatch(req, payload);

        // The secure path is tested first. For example, with the default paths, a URI ending in
        // messageservice/json/secure goes to dispatchSecure and one ending in messageservice/json
        // goes to dispatch.
        if (reqURI != null && reqURI.endsWith(securePath)) {
            response = dispatcher.dispatchSecure(payload);
        } else if (reqURI != null && reqURI.endsWith(servicePath)) {
            response = dispatcher.dispatch(payload);
        } else {
            // After sendError the method returns null, and doPost then converts a null payload.
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }

		// Give extension point to allow other objects to perform their post-dispatch actions
        lifeCycleService.postDispatch(req, response);
        return response;
    }

	public void setDispatcherLifeCycleService(JsonDispatcherLifeCycleService service) {
		this.lifeCycleService = service;
	}

    /**
     * The default life-cycle service receives this servlet; subclasses can replace it after init
     * through setDispatcherLifeCycleService.
     */
    private JsonDispatcherLifeCycleService createLifeCycleService() {
        return new DefaultDispatchLifeCycle(this);
    }


    /**
     * Called from two constructors, so an override runs before subclass field initialisers.
     */
    protected Dispatcher createDispatcher() {
        MessageServiceChainImpl chainStart = new MessageServiceChainImpl();
        ServiceChainHead head = new ServiceChainHead(chainStart);

        ServiceChainMiddle middle = new ServiceChainMiddle(head);

        ServiceChainTail tail = new ServiceChainTail(middle);

        // The chain is built so that each stage wraps the one before it: MessageServiceChainImpl,
        // then head, middle and tail; the dispatcher holds only the tail.
        return new ChainDispatcher(tail);
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Replaces the dispatcher.
     */
    public void setDispatcher(Dispatcher dispatcher) {
        // Takes effect for the next dispatchRequest; no synchronisation is applied against
        // requests in flight.
        this.dispatcher = dispatcher;
    }

    private JsonConverterService createConverter(Class converterClass, ClassLookupService cls) {
        try {
            return (JsonConverterService) converterClass.getConstructor(ClassLookupService.class).newInstance(cls);
        } catch (Exception e) {
            logger.severe(e.getMessage());
            // On any reflection failure the error is logged and the converter field is left null.
            return null;
        }
    }
}
