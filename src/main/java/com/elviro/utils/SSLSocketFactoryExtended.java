/*
 * Wraps the socket factory of a newly initialised TLS SSLContext and passes the socket from every
 * createSocket overload through enableProtocols before returning it. The wrapper keeps no state
 * beyond the inner factory, so one instance can serve many connections. Cipher suites are left
 * exactly as the inner factory reports them.
 */
package com.elviro.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The default TLS socket factory, with every TLS version the platform supports enabled on each
 * socket (older devices leave TLS 1.1 and 1.2 off by default). SSL versions stay off.
 */
public class SSLSocketFactoryExtended extends SSLSocketFactory {

    private final SSLSocketFactory factory;

    public SSLSocketFactoryExtended() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        // The nulls select the platform's default key managers, trust managers and source of
        // randomness.
        context.init(null, null, null);
        factory = context.getSocketFactory();
    }

    /**
     * Replaces the enabled list with every supported protocol whose name starts with TLS; for
     * example, supported SSLv3, TLSv1, TLSv1.1 and TLSv1.2 become enabled TLSv1, TLSv1.1 and
     * TLSv1.2. A socket that is not an SSLSocket is returned untouched.
     */
    private Socket enableProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<String>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (protocol.startsWith("TLS")) {
                    protocols.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an already connected socket s; autoClose decides whether
        // closing the returned socket also closes s.
        return enableProtocols(factory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableProtocols(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableProtocols(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocols(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableProtocols(factory.createSocket(address, port, localAddress, localPort));
    }
}
