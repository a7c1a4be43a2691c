/*
 * Declares one call that answers a request for enabled features with a response message.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.feature.EnabledFeaturesRequestMessageDO;
import com.mathworks.matlabserver.internalservices.feature.EnabledFeaturesResponseMessageDO;

/**
 * Interface to access the Feature service.
 *
 */

public interface Feature {

    /**
     * DesktopServicesFacade inherits this.
     */
    EnabledFeaturesResponseMessageDO enabledFeatures(EnabledFeaturesRequestMessageDO enabledFeaturesRequestMessageDO);

}
