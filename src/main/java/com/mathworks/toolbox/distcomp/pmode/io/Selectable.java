package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.io.IOException;

/**
 *
 * Interface for receiving notification that a connection will not block.
 */
public interface Selectable {
    /**
     * Handles the selection of this object. The implementation has a few responsibilities. The first is to return
     * {@code true/false} depending on whether the object was closed in handling the select or not. It will be up to the
     * implementation to determine how this data as been communicated, in the event of the connection having failed.
     *
     * @return {@code true} if the select call has caused this object to be closed, {@code false} otherwise.
     *
     * @throws IOException If the object was not closed, but {@link #close()} identified a failure to communicate and
     * had not notified the {@link IORegistry}. This indicates a severe problem with the object's ability to function
     * and it is right that the connection is closed, but the registry can be notified by throwing the exception.
     */
    boolean handleSelect() throws IOException;

    /**
     * @return The remote process handled by this selectable object.
     */
    Instance getRemoteProcess();

    /**
     * Close the object following a failure as prompted by a call to {@link #handleSelect()}. After this
     * method completes, the connection should not be expected to be available.
     */
    void close() throws IOException;

}
