/*
 * Four constants that serve as the values of the Dependencies annotation.
 */
package com.mathworks.matlabserver.internalservices.annotations;

/**
 * What the handling of a message depends on, as named by {@link Dependencies}.
 */
public enum DependencyTypes {
    INTERPRETER,
    PATH,
    PRE_MESSAGE,
    POST_MESSAGE
}
