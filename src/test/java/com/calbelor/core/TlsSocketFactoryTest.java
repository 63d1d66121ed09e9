/*
 * Checks that TlsSocketFactory runs its hostname verifier when it layers TLS over an existing
 * socket. It builds the factory on an empty key store, installs a verifier proxy that throws on
 * every call, and connects a plain socket to a loopback server. The SSLException reaching the
 * caller with the host in its message shows that the name passed to createSocket went to the
 * verifier.
 */
package com.calbelor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLException;

@RunWith(RobolectricTestRunner.class)
public class TlsSocketFactoryTest {
    @Test
    public void aLayeredSocketHasItsHostChecked() throws Exception {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load with null arguments initialises an empty store; a KeyStore cannot be used before it
        // is loaded.
        trustStore.load(null, null);
        TlsSocketFactory factory = new TlsSocketFactory(trustStore);
        // refuses every host, as for a certificate made out to another host
        factory.setHostnameVerifier((X509HostnameVerifier) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {X509HostnameVerifier.class}, (proxy, method, args) -> {
                    // Every verify overload of X509HostnameVerifier takes the host first, so
                    // args[0] is the name being checked.
                    throw new SSLException("certificate is not for " + args[0]);
                }));
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 picks a free port, and a backlog of 1 lets the client's connection complete even
        // though the server never accepts it.
        try (ServerSocket server = new ServerSocket(0, 1, loopback);
                Socket plain = new Socket(loopback, server.getLocalPort())) {
            // The final true asks for the plain socket to be closed together with the layered one.
            factory.createSocket(plain, "example.com", 443, true);
            fail("the host was not checked");
        } catch (SSLException expected) {
            // The message shows the verifier was called with "example.com", the host passed to
            // createSocket.
            assertEquals("certificate is not for example.com", expected.getMessage());
        }
    }
}
