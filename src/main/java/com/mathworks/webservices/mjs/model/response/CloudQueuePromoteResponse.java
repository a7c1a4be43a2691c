package com.mathworks.webservices.mjs.model.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The job promoted, with the queue's jobs in their new order.
 */
@XmlRootElement
public class CloudQueuePromoteResponse extends CloudQueueJobResponse {
}
