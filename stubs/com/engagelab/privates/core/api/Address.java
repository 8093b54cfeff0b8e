// Stand-in for the EngageLab MTPush SDK (a push service, not rebuilt): where the push server is.
package com.engagelab.privates.core.api;

public class Address {
    String defaultIp;
    int defaultPort;
    String defaultReportUrl;

    public Address setDefaultIp(String ip) {
        defaultIp = ip;
        return this;
    }

    public Address setDefaultPort(int port) {
        defaultPort = port;
        return this;
    }

    public Address setDefaultReportUrl(String url) {
        defaultReportUrl = url;
        return this;
    }

    @Override
    public String toString() {
        return defaultIp + ":" + defaultPort + " " + defaultReportUrl;
    }
}
