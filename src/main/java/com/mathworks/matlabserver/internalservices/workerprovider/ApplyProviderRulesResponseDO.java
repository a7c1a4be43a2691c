/*
 * Response message subclass that adds no state beyond its fixed serialization version.
 */
package com.mathworks.matlabserver.internalservices.workerprovider;

import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

public class ApplyProviderRulesResponseDO extends AbstractResponseMessageDO
{
    private static final long serialVersionUID = 1L;
}
