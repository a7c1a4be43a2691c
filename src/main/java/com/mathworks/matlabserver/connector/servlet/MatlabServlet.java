/*
 * Handles GET and POST alike by passing each request to MATLAB in one of two ways, chosen on every
 * call from the web server configuration. Without forwarding, the live servlet request and
 * response are handed to the MATLAB function mls.internal.matlabService through an feval, and an
 * feval error becomes status 500. With forwarding, a MATLAB command first starts the SPF host
 * until one start succeeds. The request is then copied into a NativeRequest and sent through the
 * native library loaded in the static block, and the NativeResponse is written back to the client.
 */
package com.mathworks.matlabserver.connector.servlet;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.internalservices.eval.EvalRequestMessageDO;
import com.mathworks.matlabserver.internalservices.eval.EvalResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.Eval;
import com.mathworks.matlabserver.worker.desktopservices.FevalRequestMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.FevalResponseMessageDO;
import com.mathworks.matlabserver.workercommon.desktopservices.eval.AbstractEval;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureEvalResult;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MvmExecutionException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Routes MATLAB feval requests either to MATLAB directly or through the native bridge.
 */
public class MatlabServlet extends HttpServlet {

    /**
     * Shared by all instances and set only after the start command completes without error, so a
     * failed start is tried again on the next forwarded request.
     */
    private static boolean sPFHostOn = false;
    private Eval evalService = new FevalService();

    static {
        try {
            // Loads the NativeResponse class before the library; any failure, including a missing
            // library, is swallowed, and later native calls then throw inside doNativeBridge's
            // catch.
            new NativeBridge.NativeResponse();
            System.loadLibrary("mwspfjnibridge");
        } catch (Throwable ignore) {
        }
    }

    /**
     * Both required eval methods return null; only the executionFeval call that FevalService
     * inherits is used here.
     */
    private class FevalService extends AbstractEval {

        @Override
        public EvalResponseMessageDO authoringEval(EvalRequestMessageDO evalRequest) {
            return null;
        }

        @Override
        public EvalResponseMessageDO executionEval(EvalRequestMessageDO evalRequest) {
            return null;
        }

    }

    private static final Logger sLogger = Logger.getLogger(MatlabServlet.class.getName());

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        callMatlabService(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        callMatlabService(req, resp);
    }

    private void callMatlabService(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        //This router either does legacy MATLAB handling (internal) or new general handling (native) based on system options
        if (!WebServerConfig.getFevalRequestForwarding()) {
            FevalRequestMessageDO fevalRequest = new FevalRequestMessageDO();
            fevalRequest.setFilename("mls.internal.matlabService");
            // The live request and response objects are the arguments, so the MATLAB function
            // writes the reply itself; nargout 0 asks for no return values.
            fevalRequest.setArgin(new Object[]{req, resp});
            fevalRequest.setNargout(0);
            FevalResponseMessageDO fevalResponse = evalService.executionFeval(fevalRequest);

            if (fevalResponse.isError()) {
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } else {
            if (!sPFHostOn) {
                MatlabExecutor exec = MvmContext.get().getExecutor();

                // The which check turns the command into a no-op when
                // connector.internal.startSPFHost is not on the MATLAB path, and the flag is still
                // set in that case.
                MatlabEvalRequest evalRequest = new MatlabEvalRequest("if ~isempty(which('connector.internal.startSPFHost')), connector.internal.startSPFHost, end;");
                FutureEvalResult result = exec.submit(evalRequest);

                try {
                    // Blocks the servlet thread until MATLAB finishes the command.
                    result.get();
                    sPFHostOn = true;
                } catch (InterruptedException | MvmExecutionException e) {
                    sLogger.severe(e.getMessage());
                }
            }

            //send request through the native bridge
            doNativeBridge(req, resp);
        }
    }

    private void doNativeBridge(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        //create forwarding request
        try {
            NativeBridge.NativeRequest request = createNativeRequest(req);
            // A null request means the path is not under /matlab/feval; nothing is written,
            // leaving the container's default response.
            if (request != null) {
                NativeBridge.NativeResponse response = NativeBridge.sendToNative(request);
                sendNativeResponse(response, resp);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private NativeBridge.NativeRequest createNativeRequest(HttpServletRequest req) throws IOException {
        String path = "";
        try {
            // The full request URL is parsed only for its path; on a syntax error the path stays
            // empty, and the prefix check below rejects it.
            URI uri = new URI(req.getRequestURL().toString());
            path = uri.getPath();
        } catch (URISyntaxException ignore) {
        }

        if (!path.startsWith("/matlab/feval")) {
            return null;
        }

        NativeBridge.NativeRequest request = new NativeBridge.NativeRequest();

        request.path = path;
        request.query = req.getQueryString();

        //method
        request.method = req.getMethod().toLowerCase();

        //headers
        Enumeration<String> headers = req.getHeaderNames();
        // Both lists are cleared and reused for parameters, because toArray has already copied
        // their contents into the request.
        List<String> keys = new ArrayList<>(10);
        List<String> values = new ArrayList<>(10);
        while (headers.hasMoreElements()) {
            String header = headers.nextElement();
            keys.add(header);
            // Repeated headers merge into one comma-joined value, so two Accept lines "a" and "b"
            // become "a,b", and keys and values stay aligned by index.
            values.add(StringUtils.join(Collections.list(req.getHeaders(header)), ","));
        }

        request.headerKeys = keys.toArray(new String[keys.size()]);
        request.headerValues = values.toArray(new String[values.size()]);

        //parameters
        Enumeration<String> parameters = req.getParameterNames();
        keys.clear();
        values.clear();
        while (parameters.hasMoreElements()) {
            String name = parameters.nextElement();
            keys.add(name);
            // getParameter returns only the first value of a repeated parameter.
            values.add(req.getParameter(name));
        }
        request.parameterKeys = keys.toArray(new String[keys.size()]);
        request.parameterValues = values.toArray(new String[values.size()]);

        //host
        request.loopback = req.getRemoteAddr().equals("127.0.0.1") || req.getRemoteAddr().equals("0:0:0:0:0:0:0:1") || req.getRemoteAddr().equals("::1");

        //grab body
        request.content = IOUtils.toByteArray(req.getInputStream());

        return request;
    }

    private void sendNativeResponse(NativeBridge.NativeResponse nativeResponse, HttpServletResponse resp) throws IOException {
        if (nativeResponse != null) {
            resp.setStatus(nativeResponse.status);
            // Header keys and values are read as parallel arrays of equal length.
            for (int i = 0; i < nativeResponse.headerKeys.length; i++) {
                resp.setHeader(nativeResponse.headerKeys[i], nativeResponse.headerValues[i]);
            }

            IOUtils.write(nativeResponse.content, resp.getOutputStream());
        } else {
            // A null response from the native side becomes a 404.
            resp.sendError(404);
        }
    }
}
