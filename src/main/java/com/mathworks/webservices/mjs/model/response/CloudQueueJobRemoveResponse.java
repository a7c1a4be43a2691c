package com.mathworks.webservices.mjs.model.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The job taken out of the queue, with the queue's jobs in their new order.
 */
@XmlRootElement
public class CloudQueueJobRemoveResponse extends CloudQueueJobResponse {
}
