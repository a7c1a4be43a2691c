/*
 * A request message for account updates that adds no fields to AbstractMessageDO, so its type is
 * what identifies the request.
 */
package com.mathworks.matlabserver.internalservices.wra;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Message to update the account of a user.
 */
@ExposeClass
public class UpdateAccountRequestMessageDO extends AbstractMessageDO {

    private static final long serialVersionUID = 1L;
}
