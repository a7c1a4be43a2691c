/*
 * Thread factory that only passes the label HostNameRetriever to LabelledThreadFactory; how
 * threads are named and configured comes from that base class.
 */
package com.mathworks.matlabserver.connectorcommon.util;

import com.mathworks.matlabserver.common.util.concurrent.LabelledThreadFactory;

/**
 * The daemon thread of a host name lookup, so that a lookup that hangs keeps no one waiting past
 * its time out and does not keep MATLAB from exiting.
 */
class HostNameThreadFactory extends LabelledThreadFactory {

    HostNameThreadFactory() {
        super("HostNameRetriever");
    }
}
