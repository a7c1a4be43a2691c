package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exception thrown during remote execution ({@link Command} processing).
 */
public abstract class RemoteExecutionException extends Exception
        implements I18nMatlabIdentifiedException {
    // A message creator for creating strings from error message descriptions.
    private static final I18nMessageCreator ERROR_MESSAGE_CREATOR;
    static {
        // One creator is shared by all instances and used by both message getters.
        ERROR_MESSAGE_CREATOR = new XMLMessageCreator();
    }

    /**
     * Creates a new RemoteExecutionException.
     */
    public RemoteExecutionException() {
    }

    /**
     * Creates a new RemoteExecutionException associated with the given {@link Throwable}.
     * @param t The initial cause of the RemoteExecutionException.
     */
    public RemoteExecutionException(Throwable t) {
        super(t);
    }

    /**
     * Gets the message returned by {@code getFilledMessage().getMessageId()}.
     * Once created, this must be the same, i.e. it must always return the same data.
     * @return the message.
     */
    protected abstract BaseMsgID getFilledMessage();
    
    /**
     * Gets the message returned by {@code getFilledLocalizedMessage().getMessageId()}.
     * Once created, this must be the same, i.e. it must always return the same data.
     * @return the localized message.
     */
    protected abstract BaseMsgID getFilledLocalizedMessage();
    
    @Override
    public String getMessage() {
        // The text is rebuilt from the BaseMsgID on every call. Subclasses must return the same ID
        // each time so that equals and hashCode stay stable.
        return ERROR_MESSAGE_CREATOR.createMessage(getFilledMessage());
    }
    
    @Override
    public String getLocalizedMessage() {
        return ERROR_MESSAGE_CREATOR.createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override 
    public String getMessageID() {
        // Formed as catalogId:messageId from the non-localized message.
        return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
    }
    
    /**
     * Verifies that a given RemoteExecutionException is equal to this one.
     * @param re The RemoteExecutionException to compare against.
     * @return True if the RemoteExecutionExceptions are equal.
     */
    protected final boolean sameRemoteExecutionExceptionAs(RemoteExecutionException re) {
        // Messages are compared by text, and the check works when either side is null.
        if (this.getMessage() != null) {
            if (!getMessage().equals(re.getMessage())) {
                return false;
            }
        } else if (re.getMessage() != null) {
            return false;
        }

        // Rather than checking cause objects themselves --- doing
        // which would cause infinite recursion --- just check
        // those objects' classes:
        if (this.getCause() != null) {
            if (re.getCause() == null) {
                return false;
            } else if (!this.getCause().getClass().equals(re.getCause().getClass())) {
                return false;
            }
        } else if (re.getCause() != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the localized message text and the class of the cause, never the cause object
        // itself, in line with the recursion-free comparison above.
        int result = 103 * (getLocalizedMessage() == null ? 0 : getLocalizedMessage().hashCode());
        result += getCause() == null ? 0 : getCause().getClass().hashCode();
        return result;
    }
}
