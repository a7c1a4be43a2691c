/*
 * Narrows ServiceStarterException to export failures, passing each message ID and cause straight
 * to the base class.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

@SuppressWarnings("serial")
public class ServiceExportException extends ServiceStarterException
{
    public ServiceExportException(BaseMsgID messageID) 
    {
        super(messageID);
    }
    
    public ServiceExportException(BaseMsgID messageID, Throwable cause) 
    {
        super(messageID, cause);
    }

    /**
     * Used when only the cause is known; the message ID is then fixed to the cannot-export one.
     */
    public ServiceExportException(Throwable cause)
    {
        this(new mjs.CannotExportActivatableService(), cause);
    }

}
