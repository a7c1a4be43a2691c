/*
 * Stand-in for the host's class loading bridge (com.mathworks.util): finds classes on this class
 * path.
 */
package com.mathworks.util;

public final class ClassLoaderBridge {
    private ClassLoaderBridge() {
    }

    public static Class<?> findClass(String className) throws ClassNotFoundException {
        return Class.forName(className, true, ClassLoaderBridge.class.getClassLoader());
    }
}
