package com.mathworks.toolbox.slobserver.bridge;

/**
 * This class interfaces Java and C++ code through native methods.
 */
public class HttpRequestHandler {

    static {
        // Runs once when the class loads; if the library is missing, the class fails to
        // initialize.
        System.loadLibrary("sl_ObserverJNI"); // Load native library 'sl_ObserverJNI.dll' // on Windows
        // or 'libsl_ObserverJNI.so'            // on Unix
    }

    /**
     * Some native methods. Specified actual implementation will depend on native library on target platform.
     */
    public native String handleRequest(String request);
}
