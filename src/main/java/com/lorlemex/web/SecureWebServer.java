/*
 * Runs the web server over TLS and requires a logged-in user for each request. The constructor
 * loads a JKS keystore from a fixed relative path and builds the TLS socket factory that start
 * listens with. Each accepted socket becomes a Task on the inherited thread pool, which parses the
 * request and then either passes it to the inherited process method or redirects to the login
 * page.
 */
package com.lorlemex.web;

import com.lorlemex.web.auth.UserHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SecureWebServer extends WebServer {
	
	private UserHandler userHandler = new UserHandler();
	private ServerSocketFactory ssocketFactory;

	public SecureWebServer(int webServerPort) throws Exception
	{
		super(webServerPort);
		
		char[] keystorePassword = KEYSTORE_PASSWORD.toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream("src/main/java/com/lorlemex/web/auth/server_keystore.ks"), keystorePassword);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, keystorePassword );
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Only key managers are given, so the server presents its own certificate, while trust
		// managers and randomness fall back to the provider defaults.
		sslContext.init(kmf.getKeyManagers(), null, null);
		ssocketFactory = sslContext.getServerSocketFactory();
	}
		
	@Override
	public Task createTask(Socket socket) {
		return new Task(socket);

	}
	
	private class Task extends WebServer.Task {

		public Task(Socket socket) {
			super(socket);
		}

		@Override
		public void run() {
			try {
				// Open I/O streams
				InputStream inputStream = socket.getInputStream();
				OutputStream outputStream = socket.getOutputStream();

				
				// Extract the request
				WebRequest request = new WebRequest(inputStream);
				
				// A null method means the client closed without sending a request line; the
				// finally block still closes the socket.
				if (request.method == null)
					return;
				
				// Check the users access
				if (userHandler.checkUserPermission(request) || request.path.contains("login") || request.path.contains("favicon.ico"))
					process(request, outputStream);		
				
				else {
					// Paths containing "login" or "favicon.ico" skip the check so the login page
					// can load; anything else gets a 302 whose header block is ended by the blank
					// line written next.
					outputStream.write("HTTP/1.1 302 Found\r\nLocation: /login.html\r\n".getBytes());
					outputStream.write((request.getResponseHeader() + "\r\n").getBytes());
				}
				
								
				// Close the socket & I/O streams
				inputStream.close();
				outputStream.close();
				
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				try {
					socket.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		}
		
	}
	
	@Override
	public void start() throws Exception
	{	
		System.out.println("Server started on port : " + webServerPort + " at " + InetAddress.getLocalHost() + '\n');		
		for (WebService service : services.values())
			service.link(this);
		
	
		// Server socket
		serverSocket = ssocketFactory.createServerSocket(webServerPort);
	
	
		// Receive
		while (true) {
			
			// Accept a connection
			Socket socket = serverSocket.accept();
			Task task = createTask(socket);
			executor.execute(task);
		}
	
	}
}
