/*
 * Stand-in for the host's engine interface: a reference to an array that lives in the engine.
 */
package com.mathworks.jmi.types;

public class MLArrayRef {
}
