/*
 * Carries an HTTP request to native code, and its reply back, as plain public fields through the
 * single native method sendToNative. Header and parameter keys and values are parallel arrays
 * matched by index, and request arrays start empty rather than null.
 */
package com.mathworks.matlabserver.connector.servlet;

public class NativeBridge {
    public static native NativeResponse sendToNative(NativeRequest request);

    public static class NativeRequest {
        public String path;
        public String query;
        public String method;
        public String[] headerKeys = new String[0];
        public String[] headerValues = new String[0];
        public String[] parameterKeys = new String[0];
        public String[] parameterValues = new String[0];
        public boolean loopback;
        public byte[] content = new byte[0];
    }

    public static class NativeResponse {
        public int status;
        public String[] headerKeys;
        public String[] headerValues;
        public byte[] content;
    }

}
