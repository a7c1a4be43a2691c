/*
 * Builds the enabled-features answer from the configuration bean fetched from
 * MatlabServerConfigFactory on each request. The answer echoes the request's uuid and adds the
 * MATLAB version and three boolean feature values.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.matlabserver.internalservices.feature.EnabledFeaturesRequestMessageDO;
import com.mathworks.matlabserver.internalservices.feature.EnabledFeaturesResponseMessageDO;
import com.mathworks.matlabserver.worker.desktopservices.Feature;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigBean;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigFactory;

/**
 * The features that the worker's settings turn on, and the MATLAB version they name.
 */
public class FeatureImpl implements Feature {
    public FeatureImpl(WorkerConfig workerConfig) {
    }

    @Override
    public EnabledFeaturesResponseMessageDO enabledFeatures(EnabledFeaturesRequestMessageDO request) {
        MatlabServerConfigBean config = MatlabServerConfigFactory.getConfig();
        EnabledFeaturesResponseMessageDO response = new EnabledFeaturesResponseMessageDO();
        response.setUuid(request.getUuid());
        response.setMatlabVersion(config.getMatlabVersion());
        // Each key is paired with the configuration flag as read from the bean fetched above, so a
        // change to the configuration reaches the client without changing this code.
        response.addValue("autoSuggest", config.isEnableAutoSuggest());
        response.addValue("streamingEval", config.isStreamingEvalEnabled());
        response.addValue("asyncPush", config.isEnableAsyncPushForMGG());
        return response;
    }
}
