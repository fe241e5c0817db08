package com.kr.police.bean;

/**
 * One guide of a service whose content is a list of guides, opened as a web page.
 */
public class ServiceInfo {
    private String serviceName;
    private String serviceUrl;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }
}
