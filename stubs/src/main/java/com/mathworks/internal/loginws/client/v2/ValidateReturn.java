/*
 * Stand-in for the host's sign-in web service client (not rebuilt here): the answer to a token check.
 */
package com.mathworks.internal.loginws.client.v2;

public class ValidateReturn {
    private final int result;
    private final boolean isValid;

    public ValidateReturn(int result, boolean isValid) {
        this.result = result;
        this.isValid = isValid;
    }

    public int getResult() {
        return result;
    }

    public boolean getIsValid() {
        return isValid;
    }
}
