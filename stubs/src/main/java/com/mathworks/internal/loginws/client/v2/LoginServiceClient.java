/*
 * Stand-in for the host's sign-in web service client (not rebuilt here): its calls.
 */
package com.mathworks.internal.loginws.client.v2;

public interface LoginServiceClient {
    ValidateReturn validate(String token, String policy) throws Exception;
}
