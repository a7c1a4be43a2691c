package com.mathworks.webservices.mjs.model.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The uuids of the jobs updated, and the errors of those that were not.
 */
@XmlRootElement
public class CloudJobUpdateResponse extends CloudUpdateResponse {
}
