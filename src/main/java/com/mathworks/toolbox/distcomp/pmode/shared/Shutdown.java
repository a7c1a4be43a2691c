/*
 * Message type that is both a control message and observable.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public interface Shutdown extends ControlMessage, ObservableMessage {

}
