package com.lorlemex.web;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test helper: starts servers on a free port of this machine and
 * exchanges raw requests with them, plain or over HTTPS.
 */
public class Http {

	public static final String KEYSTORE_FOLDER = "src/main/java/com/lorlemex/web/auth";

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Trusts the server's own self-signed certificate from the keystore.
	 */
	public static SocketFactory ssl() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(KEYSTORE_FOLDER + "/server_keystore.ks"), WebServer.KEYSTORE_PASSWORD.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}

	/**
	 * Runs the server in a thread and waits until it answers.
	 */
	public static Thread start(Runnable server, SocketFactory factory, int port) throws Exception {
		Thread thread = new Thread(server);
		thread.setDaemon(true);
		thread.start();
		for (int i = 0; i < 100; i++) {
			try {
				send(factory, port, "OPTIONS / HTTP/1.1\r\n\r\n");
				return thread;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IOException("No server answers on port " + port);
	}

	/**
	 * Sends a raw request and returns the whole answer, read until the server closes.
	 */
	public static String send(SocketFactory factory, int port, String request) throws IOException {
		try (Socket socket = factory.createSocket("localhost", port)) {
			socket.setSoTimeout(10000);
			socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String get(SocketFactory factory, int port, String path, String cookie) throws IOException {
		return send(factory, port, "GET " + path + " HTTP/1.1\r\n" + cookieHeader(cookie) + "\r\n");
	}

	public static String post(SocketFactory factory, int port, String path, String cookie, String body) throws IOException {
		return send(factory, port, "POST " + path + " HTTP/1.1\r\n" + cookieHeader(cookie)
				+ "Content-Length: " + body.length() + "\r\n\r\n" + body);
	}

	private static String cookieHeader(String cookie) {
		return cookie == null ? "" : "Cookie: " + cookie + "\r\n";
	}

}
