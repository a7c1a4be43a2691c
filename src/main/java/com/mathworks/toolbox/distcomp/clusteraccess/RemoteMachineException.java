package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
import com.mathworks.util.MatlabIdentified;

/**
 * Base class for all exceptions thrown by distributed computing classes
 * in the {@link com.mathworks.toolbox.distcomp.clusteraccess} package.
 */
abstract class RemoteMachineException extends Exception implements MatlabIdentified {
    private final I18nMessageCreator fMessageCreator;

    RemoteMachineException() {
        fMessageCreator = new XMLMessageCreator();
    }

    RemoteMachineException(Throwable theCause) {
        super(theCause);
        fMessageCreator = new XMLMessageCreator();
    }

    /**
     * @return A message in a fixed locale with fixed variables set for overriding 
     * the getMessage() methods
     */
    protected abstract BaseMsgID getFilledMessage();
    
    /**
     * @return A message in a locale specific version with fixed variables set for 
     * overriding the getLocalizedMessage() methods
     */
    protected abstract BaseMsgID getFilledLocalizedMessage();
    
    /**
     * @return an English version of the exception's message
     */
    @Override
    public String getMessage() {
        // getMessage uses the fixed-locale message and getLocalizedMessage the locale-specific
        // one; a subclass may return the same id for both.
        return fMessageCreator.createMessage(getFilledMessage());
    }

    /**
     * @return a localized version of the exception's message
     */
    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    /**
     * @return an identifier for the error
     */
    @Override
    public String getMessageID() {
        // The id has the form catalogId:messageId. getFilledMessage is called twice here, so it
        // must yield the same ids on every call.
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }
}
