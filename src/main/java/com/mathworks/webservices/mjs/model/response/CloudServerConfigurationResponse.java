/*
 * Holds one limit that the service reports about itself, filled through a plain getter and setter
 * pair by XML binding; the value stays 0 until set.
 */
package com.mathworks.webservices.mjs.model.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The service's limits: how many records one request may carry.
 */
@XmlRootElement
public class CloudServerConfigurationResponse {
    private int maximumNumberOfVectorizedRecords;

    public int getMaximumNumberOfVectorizedRecords() {
        return maximumNumberOfVectorizedRecords;
    }

    public void setMaximumNumberOfVectorizedRecords(int maximumNumberOfVectorizedRecords) {
        this.maximumNumberOfVectorizedRecords = maximumNumberOfVectorizedRecords;
    }
}
