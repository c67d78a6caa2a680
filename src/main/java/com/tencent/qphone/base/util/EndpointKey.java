/*
 * Holds a protocol, host and port that are parsed from, or printed as, one address string. equals
 * and hashCode both work on that printed form, so two keys match exactly when their strings match.
 */
package com.tencent.qphone.base.util;

/**
 * A server address written "protocol://host:port".
 */
public class EndpointKey {
    public static final String HTTP_PROTOCOL = "http";
    public static final String SOCKET_PROTOCOL = "socket";

    private final String protocol;
    private final String host;
    private final int port;

    EndpointKey(String protocol, String host, int port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    public static EndpointKey fromString(String text) {
        int sep = text.indexOf("://");
        int colon = text.lastIndexOf(':');
        return new EndpointKey(text.substring(0, sep), text.substring(sep + 3, colon),
                Integer.parseInt(text.substring(colon + 1)));
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EndpointKey && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return protocol + "://" + host + ":" + port;
    }
}
