/*
 * Runs SecureWebServer over HTTPS on a free port and TestSSLServer on 8080, each in a daemon
 * thread, checking the login redirect, shutdown through stop, and that a client leaving
 * mid-request does not stop the server answering.
 */
package com.lorlemex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.lorlemex.web.test.TestSSLServer;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;

import org.junit.Test;

public class SecureWebServerTest {

	@Test
	public void startsOverHttpsWithLoginAndStops() throws Exception {
		int port = Http.freePort();
		SecureWebServer server = new SecureWebServer(port);
		SocketFactory https = Http.ssl();
		// Http.start returns only once an OPTIONS request over the same TLS factory gets through,
		// so the assertions below never race the startup.
		Thread thread = Http.start(server, https, port);

		assertEquals("HTTP/1.1 302 Found\r\nLocation: /login.html\r\n\r\n", Http.get(https, port, "/index.html", null));
		assertEquals("", Http.send(https, port, "HEAD /index.html HTTP/1.1\r\n\r\n"));

		server.stop();
		thread.join(5000);
		assertFalse(thread.isAlive());
		// Once stopped, nothing listens on the port, so opening a connection fails with an
		// IOException.
		assertThrows(IOException.class, () -> Http.get(https, port, "/index.html", null));
	}

	@Test
	public void testSSLServerAnswersTestOnPort8080() throws Exception {
		SocketFactory https = Http.ssl();
		Http.start(() -> {
			try {
				TestSSLServer.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, https, 8080);

		// a client that leaves before the end of the headers
		try (Socket socket = https.createSocket("localhost", 8080)) {
			socket.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes());
		}
		assertEquals("HTTP/1.1 200 OK\r\n\r\ntest", Http.get(https, 8080, "/", null));
	}

}
