/*
 * Response to a profile-creation request that can carry a fault message string; NAME is a public
 * constant string for this message.
 */
package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message response object for profile creation
 *
 */
@ExposeClass
public class CreateProfileResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "CreateProfileResponseMessage";

    /**
     * Stays null until setFaultMessage is called, and the value is stored without any check.
     */
    private String faultMessage;

    public void setFaultMessage(String fault) {
        faultMessage = fault;
    }

    public String getFaultMessage() {
        return faultMessage;
    }

}
