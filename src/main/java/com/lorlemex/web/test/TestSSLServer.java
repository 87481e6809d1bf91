/*
 * A standalone TLS test server on port 8080. It loads a JKS keystore from a path in the source
 * tree, using the password from WebServer.KEYSTORE_PASSWORD. Connections are handled one at a
 * time: the request line and headers are printed, then a fixed 200 response with body "test" is
 * sent and the streams are closed.
 */
package com.lorlemex.web.test;

import com.lorlemex.web.WebServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TestSSLServer {
	public static void main(String[] args) throws Exception {
		final int port = 8080;

		char[] keystorePassword = WebServer.KEYSTORE_PASSWORD.toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream("src/main/java/com/lorlemex/web/auth/server_keystore.ks"), keystorePassword);

		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, keystorePassword);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Passing null for trust managers and the random source makes the JDK use its defaults for
		// both.
		sslContext.init(kmf.getKeyManagers(), null, null);

		ServerSocketFactory ssocketFactory = sslContext.getServerSocketFactory();
		ServerSocket ssocket = ssocketFactory.createServerSocket(port);

		// Everything runs on the main thread, so one slow client holds up every later connection.
		while (true) {
			try {

				Socket socket = ssocket.accept();

				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				BufferedReader request = new BufferedReader(new InputStreamReader(in));
				String line = "";
				String first = request.readLine();
				System.out.println("FIRST is: " + first);
				// Header lines are read until the blank line that ends the request head, or the end of the stream.
				while ((line = request.readLine()) != null && !line.equals("")) {
					System.out.println("NEXT is: " + line);
				}
				// There is no Content-Length, so the client sees the body end when the connection
				// closes.
				String response = "HTTP/1.1 200 OK\r\n\r\n";
				out.write(response.getBytes());
				out.write("test".getBytes());
				in.close();
				out.close();

			} catch (IOException ex) {
			}
		}

	}
}
