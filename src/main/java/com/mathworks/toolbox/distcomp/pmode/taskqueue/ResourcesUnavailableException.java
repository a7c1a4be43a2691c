package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * An exception signalling that resources are not currently
 * available for the intended evaluation.
 */
public class ResourcesUnavailableException extends Exception {

}
