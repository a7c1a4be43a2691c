package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.widgets.login.CompletionStatus;
import com.mathworks.widgets.login.FailureType;
import com.mathworks.widgets.login.ValidationConsumer;
import com.mathworks.widgets.login.ValidationWorkFlow;
import com.mathworks.widgets.login.WorkFlowReturn;

import java.util.logging.Level;

/**
 * Runs the login workflow only when needed. The resulting user/token pair is cached in a static
 * field shared by all instances.
 */
public class LoginTokenValidation {

    // Using a static member to hold the token between sessions
    private static Expirable<UserTokenPair> sUserTokenPair = new EmptyUserTokenPair();
    private BlockableValidationStrategy fValidationStrategy = null;
    private ValidationWorkFlow fValidationWorkFlow = null;
    
    /**
     * @param forceNewAuthentication if true will prevent the tokens from being used
     *     from prior logins.  This will force the user to login via the user interface.
     */
    public LoginTokenValidation(boolean forceNewAuthentication) {
        // forceNewAuthentication both expires the shared cached token and is passed on to the
        // strategy.
        initialize(forceNewAuthentication, new MJSValidationStrategy(forceNewAuthentication));
    }
    
    /**
     * @param forceNewAuthentication if true will prevent the tokens from being used
     *     from prior logins.  This will force the user to login via the user interface.
     */
    public LoginTokenValidation(boolean forceNewAuthentication, ValidationConsumer consumer) {
        initialize(forceNewAuthentication, new ValidationConsumerProvider(forceNewAuthentication, consumer));
    }

    // Strategy wrapper that hands the provided consumer to the login workflow
    private static class ValidationConsumerProvider extends MJSValidationStrategy {
        private final ValidationConsumer fValidationConsumer;

        ValidationConsumerProvider(boolean forceNewAuthentication, ValidationConsumer consumer) {
            super(forceNewAuthentication);
            this.fValidationConsumer = consumer;
        }

        // This method is used to retrieve our callback from the strategy wrapper
        public ValidationConsumer getValidationConsumer() {
            Log.LOGGER.log(Level.FINEST, "Using the provided login dialog consumer: " + this.fValidationConsumer);
            return this.fValidationConsumer;
        }
    }

    private void initialize(final boolean forceNewAuthentication, final MJSValidationStrategy strategy) {
        // When forcing a new authentication, clear any persisted token
        if (forceNewAuthentication) {
            // This expires the cache for every instance, so the next validate() anywhere runs the
            // workflow.
            clearPersistedToken();
        }

        this.fValidationStrategy = strategy;
        this.fValidationWorkFlow = new ValidationWorkFlow(fValidationStrategy);
    }
    
    /**
     * @param validationStrategy The strategy previously created
     * @param validationWorkFlow The work flow previously created
     */
    public LoginTokenValidation(
            final BlockableValidationStrategy validationStrategy, 
            final ValidationWorkFlow validationWorkFlow) {
        // Unlike the other constructors, this one leaves the cached token untouched.
        this.fValidationStrategy = validationStrategy;
        this.fValidationWorkFlow = validationWorkFlow;
    }
    
    public UserTokenPair validate() throws ValidationFailedException {
        // If there is an already-validated token, use it
        final UserTokenPair pair = sUserTokenPair.getValue();
        // With a cached pair the workflow is not started and the strategy is never consulted.
        if (pair != null) {
            return pair;
        }

        // If there is no token, launch the login workflow.
        // If the workflow is successful, save the new token for later use.
        fValidationWorkFlow.startWorkFlow();
        try {
            fValidationStrategy.awaitComplete();
        } catch (InterruptedException exception) {
            // On interrupt the workflow is cancelled so it does not outlive the caller. The
            // interrupt is reported as ValidationDidNotCompleteException.
            fValidationWorkFlow.cancelWorkFlow();
            throw new ValidationDidNotCompleteException(exception);
        }
        
        final WorkFlowReturn workFlowReturn = fValidationStrategy.getWorkFlowReturn();
        final CompletionStatus completionStatus = workFlowReturn.getCompletionStatus();
        // If login was successful, set the session token
        if (completionStatus.equals(CompletionStatus.SUCCEEDED)) {
            String token = workFlowReturn.getLoginResponse().getToken();
            String user = workFlowReturn.getLoginResponse().getMwaUserName();
            final UserTokenPair pair2 = new UserTokenPair(user, token);
            // Only a successful login replaces the shared cache.
            cacheToken(new SimpleExpirable<UserTokenPair>(pair2));
            return pair2;

        } else if (completionStatus.equals(CompletionStatus.CANCELLED)) {
            // A cancelled login returns null, just like rejected credentials, so the return value
            // alone does not tell them apart.
            return null;
        } else {
            final FailureType failureType = workFlowReturn.getFailureType();
            switch (failureType) {
            case AUTHENTICATION_FAILURE :
                // Rejected credentials return null rather than throwing, and nothing is cached.
                return null;

            case NOT_SUPPORTED :
                final LoginNotSupportedException exception = new LoginNotSupportedException();
                Log.LOGGER.log(Level.WARNING, "Login attempted in unsupported environment", exception);
                throw exception;

            // Any other failure type is logged as severe and thrown.
            default :
                final UnknownFailureTypeException unknownException = new UnknownFailureTypeException(completionStatus, failureType);
                Log.LOGGER.log(Level.SEVERE, "An unknown failure type was encountered", unknownException);
                throw unknownException;
            }
        }
    }

    private static void cacheToken(final Expirable<UserTokenPair> pair) {
        // Swaps in a new holder. clearPersistedToken always expires whichever holder is current.
        sUserTokenPair = pair;
    }
    
    public static void clearPersistedToken() {
        sUserTokenPair.expireNow();
    }

    public static class ValidationDidNotCompleteException extends ValidationFailedException {
        ValidationDidNotCompleteException(final Exception exception) {
            super(new webservices.ValidationDidNotComplete(), exception);
        }
    }

    public static class UnknownFailureTypeException extends ValidationFailedException {
        UnknownFailureTypeException(final CompletionStatus completionStatus, final FailureType failureType) {
            super(new webservices.UnknownFailureType(completionStatus.name(), failureType.name()));
        }
    }

    public static class LoginNotSupportedException extends ValidationFailedException {
        LoginNotSupportedException() {
            super(new webservices.LoginNotSupported());
        }
    }
}
