package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * This class extends both
 * <ul>
 * <li> CommunicationObserver so that it may receive notifications of peer state changes
 * <li> ErrorHandler so that it may receive errors internal to the session
 * </ul>
 */
public interface SessionErrorHandler extends ErrorHandler, CommunicationObserver {

}
