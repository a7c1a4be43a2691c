/*
 * Answers an enabled-features request by echoing its uuid and adding the running MATLAB's version,
 * taken from NativeMatlab, together with a streamingEval value taken from the web server
 * configuration.
 */
package com.mathworks.matlabserver.connectorcommon.feature;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.internalservices.feature.EnabledFeaturesRequestMessageDO;
import com.mathworks.matlabserver.internalservices.feature.EnabledFeaturesResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.Feature;
import com.mathworks.matlabserver.workercommon.desktopservices.WorkerConfig;

/**
 * The features of the connector in this MATLAB: its version, and those that the connector's web
 * server settings turn on.
 */
public class FeatureImpl implements Feature {
    public FeatureImpl(WorkerConfig workerConfig) {
    }

    @Override
    public EnabledFeaturesResponseMessageDO enabledFeatures(EnabledFeaturesRequestMessageDO request) {
        EnabledFeaturesResponseMessageDO response = new EnabledFeaturesResponseMessageDO();
        // The uuid lets the client match this response to its request.
        response.setUuid(request.getUuid());
        response.setMatlabVersion(NativeMatlab.GetMatlabVersion());
        response.addValue("streamingEval", WebServerConfig.getEnableStreamingEval());
        return response;
    }
}
