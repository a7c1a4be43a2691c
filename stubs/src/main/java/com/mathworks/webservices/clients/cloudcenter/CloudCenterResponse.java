/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): what every answer carries: the service's messages to the user.
 */
package com.mathworks.webservices.clients.cloudcenter;

import java.util.List;

public class CloudCenterResponse {
    private List<CloudCenterMessage> serviceMessageList;

    public List<CloudCenterMessage> getServiceMessageList() {
        return serviceMessageList;
    }

    public void setServiceMessageList(List<CloudCenterMessage> serviceMessageList) {
        this.serviceMessageList = serviceMessageList;
    }
}
