package com.mathworks.toolbox.distcomp.mjs.cloudprogress;

/**
 * Receives the CloudProgressNotifier whenever one is requested from the factory.
 */
public interface CloudCreationListener {
    /**
     * @param notifier the CloudProgressNotifier that was handed out.
     */
    public void cloudCreated( CloudProgressNotifier notifier );
}
