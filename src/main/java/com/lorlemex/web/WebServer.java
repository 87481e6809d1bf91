package com.lorlemex.web;

import com.lorlemex.web.auth.UserHandler;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.bind.JAXBException;

/**
 * This classes wraps individual web services and waits
 * for web clients to connect and ask for some of these
 * web services.
 * 
 *
 */
public class WebServer implements Runnable {
	
	public final static boolean IS_VERBOSE = true;
	
	protected int webServerPort;
	protected static volatile ServerSocket serverSocket;
	
	private boolean isUserAuth = false;
	private UserHandler userHandler;
	
	private boolean isSSL = false;
	// Password of the HTTPS keystore, set with -Dkeystore.password
	public static final String KEYSTORE_PASSWORD = System.getProperty("keystore.password", "KEYSTORE_PASSWORD");
	private ServerSocketFactory ssocketFactory;
	
	
	// A thread pool for client sockets
	private static final int NbThreads = 8;
	protected final Executor executor = Executors.newFixedThreadPool(NbThreads);
	
	
	// A collection of web services that can be called
	// on this web server
	protected Map<String, WebService> services;
	
	//Warehouse to store outputs
	public GenWarehouse warehouse = new GenWarehouse();
	
	
	/**
	 * Constructs a web server listening on the given port.
	 * 
	 * @param webServerPort - Port the web server listens on.
	 */
	public WebServer(int webServerPort) throws IOException, JAXBException {
		// Creates a map of web services
		services = new HashMap<String,WebService>();
		
		this.webServerPort = webServerPort;
	}
	
	
	/**
	 * Adds a new webservice to the server.
	 * 
	 * @param webService
	 * @throws Exception 
	 */
	public void add(WebService webService) throws Exception {
		String keyword = webService.getWebServiceKeyword();
		if (services.containsKey(keyword))
			throw new Exception("Conflict in webservice keyword" +
					" with keyword:" + keyword);
		services.put(keyword, webService);
		webService.setWebServer(this);
		webService.link(this);
	}
	
	/**
	 * Starts listening to the port for incoming requests, and responding
	 * to these requests by answering with the web service as a client-side
	 * script. 
	 * 
	 * @throws IOException - When web service receiving sockets go wrong.
	 */
	public void start() throws IOException, Exception {
		
		System.out.println("Server started on port : " + webServerPort + " at " + InetAddress.getLocalHost() + '\n');		
		
		
		if(isSSL)
			// Server socket
			serverSocket = ssocketFactory.createServerSocket(webServerPort);
		else 
			serverSocket = new ServerSocket(webServerPort);
		
		// Link web services to the web server
		for (WebService service : services.values())
			service.link(this);
	
		// Receive clients requests
		while (true) {
			
			// Accept a connection
			Socket connectionSocket = serverSocket.accept();
			Task task = createTask(connectionSocket);
			executor.execute(task);
		}
	
	}
	
	/**
	 * Gets the web service loaded in this server.
	 * 
	 * @param keyword - String containing the keyword of the web service.
	 * @throws RuntimeException If the web service is not used in the server.
	 */
	public WebService getWebService(String keyword){
		if (!services.containsKey(keyword))
			throw new RuntimeException("Web service: " + keyword + " is not loaded in the server.");
		return services.get(keyword);
	}
	
	public Task createTask(Socket socket) {
		return new Task(socket);
	}
	
	public class Task implements Runnable {
		
		
		/**
		 * Root directory of the web resources.
		 */
		private static final String webResourcesRoot = "apps";
		
		private static final String responseHeader = "HTTP/1.1 200 OK\r\n";
		
		
		/**
		 * Key in the parameters field which is used to select the
		 * web service of interest.
		 */
		private static final String webServiceSelectionKeyword = "service";
		
		
		

		/**
		 * Socket for the current task, permanently associated.
		 */
		protected Socket socket;
		
		
		/**
		 * Constructs a task for the given socket,
		 * which corresponds to a request for this
		 * web server.
		 * 
		 * @param socket Socket associated to the request.
		 */
		public Task(Socket socket) {
			this.socket = socket;
		}
		
		
		public void run() {
		
			try {
				
				// Open I/O streams
				InputStream inputStream = socket.getInputStream();
				OutputStream outputStream = socket.getOutputStream();

				
				// Extract the request
				WebRequest request = new WebRequest(inputStream);
				
				if (request.method == null)
					return;
				
				
				// Process the request
				if (isUserAuth) {
					if (userHandler.checkUserPermission(request) || request.path.contains("login") || request.path.contains("favicon.ico"))
						process(request, outputStream);		
					
					else {
						outputStream.write("HTTP/1.1 302 Found\r\nLocation: /login.html\r\n".getBytes());
						outputStream.write((request.getResponseHeader() + "\r\n").getBytes());
					}
				}
				else
					process(request,outputStream);
				
								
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
		
		/**
		 * Processes an incoming web request by selecting the requested
		 * resources if it is a GET request, or by selecting the corresponding
		 * web service in case of POST request.
		 * 
		 * @param request - The incoming web request.
		 * @param outputStream - Stream to write the answer to.
		 * @throws IOException - When socket writing fails.
		 */
		public void process(WebRequest request, OutputStream outputStream)
				throws IOException {
			
			
			
			switch (request.method) {
		
			case GET:{
				
				//If not a generated resource
				if(!request.path.startsWith("/g:")){
					
					
					// Loading resource file
					String path = webResourcesRoot + request.path;
					InputStream stream = Paths.get(path).normalize().startsWith(webResourcesRoot) ?
							WebServer.class.getResourceAsStream(path) : null;
					
					if (stream != null){
					
						System.out.println("Loading file with path :" + path + " ...");
						String type = "";
						
						 
						// Select type, depending on extension
						switch (path.substring(path.length()-3, path.length())) {
							
						case ".js":
							type = "Content-Type: application/javascript\r\n";
							break;
							
						case "css":
							type = "Content-Type: text/css\r\n";
							break;
							
						case "png":
							type = "Content-Type: image/png\r\n";
							break;
							
						case "gif":
							type = "Content-Type: image/gif\r\n";
							break;
							
						case "peg":
							type = "Content-Type: image/jpeg\r\n";
							break;
							
						case "jpg":
							type = "Content-Type: image/jpeg\r\n";
							break;
						}
						
	
						outputStream.write(responseHeader.getBytes());
						outputStream.write(type.getBytes());
						outputStream.write(request.getResponseHeader().getBytes());
						outputStream.write("\r\n".getBytes());
					    
					    DataOutputStream writer = new DataOutputStream(outputStream);
					    int n;
					    byte[] buffer = new byte[4096];
					    while((n = stream.read(buffer)) != -1) {
					    	writer.write(buffer, 0, n);
					    }
					    writer.flush();
				
						// Close the stream
						stream.close();
					}else
						System.out.println("Error: File with path " + path + " does not exist.");
				
				}
				//If a generated resource (stored in the warehouse)
				else{
					String key = request.path.substring(3,request.path.length());
					String page = warehouse.get(key);
					System.out.println("Loading generated resource with key: " + key);
					if (page == null) {
						System.out.println("Error: Generated resource with key " + key + " does not exist.");
						break;
					}
					
					OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF8");
					writer.append(responseHeader + request.getResponseHeader() + "\r\n");
					
					writer.append(page);
					writer.close();
				}
			
				break;
			}
			
			case POST: {
				System.out.println("POST request");
				

				outputStream.write((responseHeader + request.getResponseHeader() + "\r\n").getBytes());
				
				WebService service;
				
				try {
					service = WebServer.this.getWebService(request.get(webServiceSelectionKeyword));
					service.process(request,outputStream);
			
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case OPTIONS:
				outputStream.write(("HTTP/1.1 200 OK\r\n\r\n").getBytes());
				break;
			default:
				System.out.println("Request not supported : " + request.method);
			}
			
		
		}
		
	}
	
	
	/**
	 * Runs method of Runnable interface.
	 */
	public void run(){
		try {
			this.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void setSSL(String pathToKeystore) throws Exception
	{
		char[] keystorePassword = KEYSTORE_PASSWORD.toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(pathToKeystore + "/server_keystore.ks"), keystorePassword);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, keystorePassword );
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);
		ssocketFactory = sslContext.getServerSocketFactory();
		
		isSSL = true;
	}
	
	
	public void addUserAuth() throws Exception{
		userHandler = new UserHandler();
		isUserAuth = true;
	}
	
	public void stop() throws Exception{
		serverSocket.close();
		System.out.println("Server stopped");
	}

}
