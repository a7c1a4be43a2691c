/*
 * Can be serialised, so it can be sent to the callers of a remote object, who use it to build an
 * output group toward the process that holds the object; a failure raises PeerRmiException.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;

import java.io.Serializable;

/**
 * Gives the caller of a remote object the output group through which it reaches the process
 * that holds the object.
 */
public interface ClientOutputGroupFactory extends Serializable {

    OutputGroup createOutputGroup(Instance remoteInstance) throws PeerRmiException;
}
