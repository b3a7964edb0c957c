package com.u2.sdk.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Host lookup for the SDK's OkHttp clients: the plain system resolver.
 */
public class U2HttpDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Throws UnknownHostException when the host cannot be resolved, and OkHttp reports that as
        // a failed call.
        return Dns.SYSTEM.lookup(hostname);
    }
}
