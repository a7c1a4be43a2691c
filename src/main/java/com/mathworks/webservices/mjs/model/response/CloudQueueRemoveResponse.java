package com.mathworks.webservices.mjs.model.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The uuids of the queues removed.
 */
@XmlRootElement
public class CloudQueueRemoveResponse extends CloudRemoveResponse {
}
