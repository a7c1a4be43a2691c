/*
 * A Comet server message whose data is parsed from JSON text when the message is built.
 */
package com.mathworks.matlabserver.webappcommon.comet;

import org.cometd.server.AbstractService;
import org.cometd.server.ServerMessageImpl;
import org.eclipse.jetty.util.ajax.JSON;

/**
 * A message that a service pushes to the Comet clients. Its data is JSON text, given to the
 * clients as the JSON value it holds rather than as a string.
 */
public class PushMessage extends ServerMessageImpl {

    public PushMessage(AbstractService service, String data) {
        // The parse happens once, here, so the text must already be complete JSON when the message
        // is made.
        setData(JSON.parse(data));
    }
}
