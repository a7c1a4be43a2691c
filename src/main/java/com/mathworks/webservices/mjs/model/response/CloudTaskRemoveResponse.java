package com.mathworks.webservices.mjs.model.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The uuids of the tasks removed.
 */
@XmlRootElement
public class CloudTaskRemoveResponse extends CloudRemoveResponse {
}
