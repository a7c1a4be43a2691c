package com.mathworks.addons.login;

import com.mathworks.internal.loginws.client.v2.LoginServiceClient;
import com.mathworks.internal.loginws.client.v2.ValidateReturn;

/**
 * {@link ValidateToken} represents the process of emitting a "validate" endpoint request via a
 * {@link LoginServiceClient}, and provide a parsed boolean result pertaining just to said token.
 */
class ValidateToken {
    /**
     * Policy name sent with every validate request.
     */
    private static final String TOKEN_VALIDATION_POLICY = "L1";

    private final LoginServiceClient loginServiceClient;
    private final String token;

    ValidateToken(final LoginServiceClient loginServiceClient,
                  final String token) {
        this.loginServiceClient = loginServiceClient;
        this.token = token;
    }

    /**
     * True only when the call returns result code 0 and the service marks the token valid; any
     * exception, including a null reply, gives false.
     */
    public final boolean isValid() {
        try {
            final ValidateReturn validateReturn = loginServiceClient.validate(
                    token,
                    TOKEN_VALIDATION_POLICY
            );

            return validateReturn.getResult() == 0
                    && validateReturn.getIsValid();

        } catch (final Exception ex) {
            return false;
        }
    }
}
