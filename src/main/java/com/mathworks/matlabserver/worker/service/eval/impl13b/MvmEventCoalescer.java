package com.mathworks.matlabserver.worker.service.eval.impl13b;

/**
 * Type of objects which collate data and publish it to a listener via the message service in bulk. 
 *
 */
public interface MvmEventCoalescer {

    /**
     * Listen for and coalesce data, and schedule a future event to be published if no event is published by the time the scheduled event would be
     * published
     * 
     * @param data the data to coalesce
     */
    public void coalesceDataAndScheduleFuturePublish(String data);

    /**
     * Publish any coalesced data as a single event
     */
    public void publishData();

    /**
     * Clears any coalesced but not yet published data
     */
    public void clearData();

}
