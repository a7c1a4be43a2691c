package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exception thrown when a MATLAB worker (slave) process fails to start. This might be because of
 * some critical error during MATLAB startup, or because of a timeout waiting for MATLAB to be
 * initialised.
 */
public class MatlabFailedToStartException extends Exception implements I18nMatlabIdentifiedException
{
   private final I18nMessageCreator fErrorMessageCreator;
   private final BaseMsgID fMessageID;
   private final String fMatlabOutputFile;

   /**
    * matlabOutputFile may be null when the output file is unknown. The message comes from
    * messageID, not from the cause.
    */
   public MatlabFailedToStartException(final BaseMsgID messageID, final String matlabOutputFile, final Throwable cause)
   {
      super(cause);
      fErrorMessageCreator = new XMLMessageCreator();
      fMessageID = messageID;
      fMatlabOutputFile = matlabOutputFile;
   }

   @Override
   public String getMessage()
   {
      // Built from the message ID on each call rather than stored, so no message text is passed to
      // Exception.
      return fErrorMessageCreator.createMessage(fMessageID);
   }

   @Override
   public String getLocalizedMessage()
   {
      return fErrorMessageCreator.createLocalizedMessage(fMessageID);
   }

   /**
    * The result takes the form "<catalogId>:<messageId>", which is the identifier shape MATLAB's
    * MException expects.
    */
   @Override
   public String getMessageID()
   {
      // Concatenate the BaseMsgID parts with : to form the message ID, as per what MException does in
      // MATLAB
      return fMessageID.getCatalogId() + ':' + fMessageID.getMessageId();
   }

   /**
    * Get the absolute path to the local MATLAB output file, if known; otherwise null. This may
    * contain information about why MATLAB failed to be initialised.
    *
    * @return path to the MATLAB output file
    */
   public String getMatlabOutputFile()
   {
      return fMatlabOutputFile;
   }
}
