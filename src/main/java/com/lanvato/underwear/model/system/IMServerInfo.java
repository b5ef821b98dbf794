package com.lanvato.underwear.model.system;

import java.io.Serializable;

/**
 * Where the IM (XMPP) server is: host and port to connect to, and the domain named in the stream.
 */
public class IMServerInfo implements Serializable {
    private static final long serialVersionUID = 4386612903715258317L;
    private String host = "";
    private int port;
    private String domain = "";

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
