package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.resource_core.BaseMsgID;

/** Exception thrown on failure to validate credentials during MATLAB session setup. */
public final class InvalidCredentialsException extends TaskExecutionException
{
   /**
    * Both constructors only pass through to TaskExecutionException; the second keeps the
    * underlying failure as cause.
    */
   public InvalidCredentialsException(final BaseMsgID messageID)
   {
      super(messageID);
   }

   public InvalidCredentialsException(final BaseMsgID messageID, final Throwable cause)
   {
      super(messageID, cause);
   }
}
