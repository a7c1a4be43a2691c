package com.mathworks.webservices.mjs.model.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The uuids of the jobs removed.
 */
@XmlRootElement
public class CloudJobRemoveResponse extends CloudRemoveResponse {
}
