/*
 * Has no fields of its own. The message type alone makes the request, and whatever else it carries
 * comes from the superclass.
 */
package com.mathworks.matlabserver.internalservices.feature;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Message to ask which features are enabled.
 */
@ExposeClass
public class EnabledFeaturesRequestMessageDO extends AbstractMessageDO {

    private static final long serialVersionUID = 1L;
}
