/*
 * Stand-in for the host's sign-in web service client (not rebuilt here): the sign-in service is not here,
 * so no token is ever found valid.
 */
package com.mathworks.internal.loginws.client.v2;

import org.apache.axis2.AxisFault;

public class LoginServiceAxis2ClientImpl implements LoginServiceClient {
    /**
     * Ignores both arguments; no Axis2 client is built and AxisFault is never thrown.
     */
    public LoginServiceAxis2ClientImpl(String endpoint, ClientConfiguration configuration) throws AxisFault {
    }

    public void setClientString(String clientString) {
    }

    public void setLocale(String locale) {
    }

    @Override
    public ValidateReturn validate(String token, String policy) {
        return new ValidateReturn(1, false);
    }
}
