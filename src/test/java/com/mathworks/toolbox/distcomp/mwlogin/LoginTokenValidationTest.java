/*
 * Drives LoginTokenValidation.validate through a workflow whose sign-in is answered by
 * AnsweringStrategy instead of a dialog, and checks the outcomes. Success gives a user and token
 * pair, a failed or cancelled sign-in gives null, and unsupported login gives
 * LoginNotSupportedException. The pair from a successful sign-in is kept across validations until
 * clearPersistedToken, which the @After method calls so that no test sees another test's pair.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.mathworks.widgets.login.AuthenticationListener;
import com.mathworks.widgets.login.FailureType;
import com.mathworks.widgets.login.LoginResponse;
import com.mathworks.widgets.login.ValidationWorkFlow;
import com.mathworks.widgets.login.WorkFlowReturn;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Test;

/**
 * The login job: validate() through the sign-in workflow, how it ends, and the token it keeps.
 */
public class LoginTokenValidationTest {

    /** A strategy whose sign-in answers with the response given, or ends as the workflow given. */
    private static final class AnsweringStrategy extends MJSValidationStrategy {
        /**
         * The response passed to the listener when no failure is set.
         */
        private final LoginResponse fResponse;
        /**
         * When set, sign-in ends the workflow with this return and the response is never used.
         */
        private final WorkFlowReturn fFailure;
        /**
         * Counts calls to doAuthentication, so tests can tell a kept pair from a new sign-in.
         */
        int fSignIns;

        AnsweringStrategy(final LoginResponse response, final WorkFlowReturn failure) {
            super(false);
            fResponse = response;
            fFailure = failure;
        }

        @Override
        public void doAuthentication(final AuthenticationListener listener) {
            fSignIns++;
            if (fFailure != null) {
                // Ends the workflow directly and never calls the listener.
                workFlowComplete(fFailure);
            } else {
                listener.authenticationFinished(fResponse);
            }
        }
    }

    private static LoginResponse response(final String user, final String token) {
        return new LoginResponse() {
            @Override
            public String getMwaUserName() {
                return user;
            }

            @Override
            public String getToken() {
                return token;
            }
        };
    }

    private static UserTokenPair validate(final AnsweringStrategy strategy) throws ValidationFailedException {
        // The workflow signs in synchronously on start and turns the listener's response into a
        // return: null gives CANCELLED, anything else gives SUCCEEDED with that response.
        return new LoginTokenValidation(strategy, new ValidationWorkFlow(strategy) {
            @Override
            public void startWorkFlow() {
                strategy.doAuthentication(r -> strategy.workFlowComplete(new WorkFlowReturn(
                        r == null ? com.mathworks.widgets.login.CompletionStatus.CANCELLED
                                  : com.mathworks.widgets.login.CompletionStatus.SUCCEEDED, r)));
            }
        }).validate();
    }

    @After
    public void forgetToken() {
        // The kept pair outlives each LoginTokenValidation instance, so it is cleared after every
        // test.
        LoginTokenValidation.clearPersistedToken();
    }

    @Test
    public void nobodySignsInWithTheSignInStandIn() throws Exception {
        try {
            // With a display this sign-in returns null; without one it must throw
            // LoginNotSupportedException. Either other outcome fails the test.
            assertNull(new LoginTokenValidation(false).validate());
            if (GraphicsEnvironment.isHeadless()) {
                fail("the sign-in dialog needs a display");
            }
        } catch (final LoginTokenValidation.LoginNotSupportedException e) {
            if (!GraphicsEnvironment.isHeadless()) {
                throw e;
            }
        }
    }

    @Test
    public void aSignInIsKeptUntilItIsCleared() throws Exception {
        final AnsweringStrategy strategy = new AnsweringStrategy(response("ann", "t1"), null);
        final UserTokenPair pair = validate(strategy);
        assertEquals("ann", pair.getUser());
        assertEquals("t1", pair.getToken());
        // The second validate returns the same pair without signing in again, as fSignIns staying
        // at 1 shows.
        assertSame(pair, validate(strategy));
        assertEquals(1, strategy.fSignIns);
        LoginTokenValidation.clearPersistedToken();
        validate(strategy);
        assertEquals(2, strategy.fSignIns);
    }

    @Test
    public void aFailedAuthenticationGivesNoPairButAnUnsupportedLoginThrows() throws Exception {
        assertNull(validate(new AnsweringStrategy(null, new WorkFlowReturn(FailureType.AUTHENTICATION_FAILURE))));
        // No failure and a null response: the workflow ends CANCELLED, and validate returns null.
        assertNull(validate(new AnsweringStrategy(null, null)));
        try {
            validate(new AnsweringStrategy(null, new WorkFlowReturn(FailureType.NOT_SUPPORTED)));
            fail();
        } catch (final LoginTokenValidation.LoginNotSupportedException e) {
            assertEquals("parallel:cluster:webservices:LoginNotSupported", e.getMessageID());
        }
    }
}
